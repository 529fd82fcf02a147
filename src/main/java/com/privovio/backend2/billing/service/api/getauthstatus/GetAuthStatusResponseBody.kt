package com.privovio.backend2.billing.service.api.getauthstatus

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.billing.service.common.Authorization
import com.google.gson.annotations.SerializedName

/**
 * @property state 授權等級（Free、Pc、Phone）
 * @property expireTime 授權到期時間（epoch 毫秒）
 */
data class GetAuthStatusResponseBody(
    @SerializedName("State")
    val state: Authorization.State?,
    @SerializedName("ExpireTime")
    val expireTime: Long?
) : CMoneyError()
