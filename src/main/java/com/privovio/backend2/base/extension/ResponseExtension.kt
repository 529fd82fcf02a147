/*
 * Unwraps a Retrofit reply whose body may carry an error detail, throwing instead of returning a
 * failed value.
 */
package com.privovio.backend2.base.extension

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.response.error.CMoneyError
import retrofit2.HttpException
import retrofit2.Response

/**
 * The body of a 2xx reply that carries no error. A non-2xx status throws HttpException, a missing
 * body EmptyBodyException, and an error detail ServerException (code -1 and "" where it gives none).
 */
fun <T : CMoneyError> Response<T>.bodyWithoutError(): T {
    // The checks run in this order so that a non-2xx reply never reaches the body, and only a body
    // that is present gets inspected for a detail.
    if (!isSuccessful) throw HttpException(this)
    val result = body() ?: throw EmptyBodyException()
    val detail = result.detail ?: return result
    throw ServerException(detail.code ?: -1, detail.message.orEmpty())
}
