package com.privovio.notify_library.variable.result

import retrofit2.Response

/**
 * @param response : retrofit response
 * @param isComplete : 網路是否 request 成功
 * @param throwable : exception
 */
data class CustomResponse<T>(
    val response: Response<T>?,
    val isComplete: Boolean,
    val throwable: Throwable?
)
