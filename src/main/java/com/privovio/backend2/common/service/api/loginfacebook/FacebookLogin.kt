/*
 * Maps a Facebook-login JSON reply onto nullable fields by their Gson keys and reports its outcome
 * through the ISuccess methods, which read only ResponseCode and ResponseMsg.
 */
package com.privovio.backend2.common.service.api.loginfacebook

import com.privovio.backend2.base.model.response.error.ISuccess
import com.google.gson.annotations.SerializedName

data class FacebookLogin(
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
        // Unlike the email reply, code 2 also counts as success here, so 1, 2 or 110 give true and
        // null gives false.
        return responseCode == 1 || responseCode == 2 || responseCode == 110
    }
}
