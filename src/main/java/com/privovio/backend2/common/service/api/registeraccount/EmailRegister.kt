/*
 * Maps the email-register reply onto ISuccess, where the presence of ResponseCode, not its value,
 * decides success.
 */
package com.privovio.backend2.common.service.api.registeraccount

import com.privovio.backend2.base.model.response.error.ISuccess
import com.google.gson.annotations.SerializedName

/**
 * Reply to registering an account by email.
 */
data class EmailRegister(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    /**
     * Returns -1 only when ResponseCode is absent, which is exactly the case isResponseSuccess
     * rejects. So whenever isResponseSuccess is false, the code reported is -1, with responseMsg
     * or "Default Message" as the text.
     */
    override fun getErrorCode(): Int {
        return responseCode ?: -1
    }

    /**
     * Any coded reply counts: the register flow reads the code itself (1 registered, 4/6/11
     * already registered, 10 blacklisted), so only a reply without a code is an error here.
     */
    override fun isResponseSuccess(): Boolean {
        return responseCode != null
    }
}
