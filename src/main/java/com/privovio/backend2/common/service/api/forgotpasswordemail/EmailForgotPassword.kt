/*
 * Maps the forgot-password reply onto ISuccess: success needs isSuccess to be exactly true, and a
 * missing message or code falls back to a fixed default.
 */
package com.privovio.backend2.common.service.api.forgotpasswordemail

import com.privovio.backend2.base.model.response.error.ISuccess
import com.google.gson.annotations.SerializedName

/**
 * Reply to asking for a password-reset mail.
 */
data class EmailForgotPassword(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?,
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        return responseCode ?: -1
    }

    /**
     * A null flag from an absent IsSuccess key counts as failure, just like false.
     */
    override fun isResponseSuccess(): Boolean {
        return isSuccess == true
    }
}
