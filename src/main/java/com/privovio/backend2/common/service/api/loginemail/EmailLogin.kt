/*
 * Maps an email-login JSON reply onto nullable fields by their Gson keys and reports its outcome
 * through the ISuccess methods, which read only ResponseCode and ResponseMsg.
 */
package com.privovio.backend2.common.service.api.loginemail

import com.privovio.backend2.base.model.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class EmailLogin(
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("Guid")
    val guid: String?,
    @SerializedName("IsFirstLogin")
    val isFirstLogin: Boolean?,
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?,
    @SerializedName("MemberPk")
    val memberPk: Int?,
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    override fun getErrorCode(): Int {
        // A missing code turns into -1.
        return responseCode ?: -1
    }

    override fun isResponseSuccess(): Boolean {
        // Success depends on responseCode alone: 1 or 110 give true, while null, 2 or any other
        // code give false.
        return responseCode == 1 || responseCode == 110
    }
}
