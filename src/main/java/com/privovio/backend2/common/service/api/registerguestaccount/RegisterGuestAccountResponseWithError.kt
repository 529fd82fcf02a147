/*
 * Parses the guest-registration reply together with CMoneyError's error fields, so the error part
 * can be checked before the reply is unwrapped.
 */
package com.privovio.backend2.common.service.api.registerguestaccount

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.base.model.response.error.IWithError
import com.google.gson.annotations.SerializedName

/**
 * The guest-registration reply as parsed, with the error fields.
 */
data class RegisterGuestAccountResponseWithError(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("Account")
    val account: String? = null,
    @SerializedName("Password")
    val password: String? = null
) : CMoneyError(), IWithError<RegisterGuestAccountResponse> {
    /**
     * Copies responseCode, account and password unchanged into the RegisterGuestAccountResponse
     * that CommonWeb returns, leaving the error fields behind.
     */
    override fun toRealResponse(): RegisterGuestAccountResponse = RegisterGuestAccountResponse(responseCode, account, password)
}
