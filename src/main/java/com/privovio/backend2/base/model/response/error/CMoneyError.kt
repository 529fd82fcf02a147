/*
 * Gives subclassed response bodies an optional error object, read from either "Error" or "error",
 * with code and message both nullable because the server may omit either.
 */
package com.privovio.backend2.base.model.response.error

import com.google.gson.annotations.SerializedName

/**
 * Base of the response bodies: the server puts an error object beside the normal fields, so a
 * null detail means the call succeeded.
 */
open class CMoneyError {
    @SerializedName(value = "Error", alternate = ["error"])
    val detail: Detail? = null

    data class Detail(
        @SerializedName(value = "Code", alternate = ["code"])
        val code: Int?,
        @SerializedName(value = "Message", alternate = ["message"])
        val message: String?
    )
}
