/*
 * Holds the two outcome fields that every cellphone reply shares and exposes them through
 * ISuccess, with fallbacks when the server omits them.
 */
package com.privovio.backend2.cellphone.service.api

import com.privovio.backend2.base.model.response.error.ISuccess
import com.google.gson.annotations.SerializedName

/**
 * Base of the cellphone replies: the server reports its outcome in ResponseCode, and only 1 is a
 * success; any other code is the error that callers tell apart (e.g. 3: number already used).
 */
open class CellphoneResponse : ISuccess {
    @SerializedName("ResponseCode")
    val responseCode: Int? = null

    @SerializedName("ResponseMsg")
    val responseMsg: String? = null

    /**
     * The fallback -1 marks a missing code, and since it differs from 1 it never counts as
     * success.
     */
    override fun getErrorCode(): Int = responseCode ?: -1

    override fun getErrorMessage(): String = responseMsg ?: ""

    override fun isResponseSuccess(): Boolean = responseCode == 1
}
