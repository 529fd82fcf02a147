package com.privovio.backend2.billing.service.api.getauthstatus

import com.google.gson.annotations.SerializedName
import com.privovio.backend2.base.model.response.error.CMoneyError

/** Whose plan is asked for. */
data class GetAuthStatusRequestBody(
    @SerializedName(value = "AppId")
    val appId: Int,
    @SerializedName(value = "Guid")
    val guid: String,
    @SerializedName(value = "AuthToken")
    val authToken: String
)

/**
 * The member's plan: [authType] 0 free, 1 paid on the phone, 2 paid on the computer; [expireTime]
 * in milliseconds since the epoch.
 */
class AuthStatus(
    @SerializedName(value = "AuthType")
    val authType: Int? = null,
    @SerializedName(value = "ExpireTime")
    val expireTime: Long? = null
) : CMoneyError()
