package com.privovio.backend2.common.service.api.loginreward

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Reply to sending the daily login reward.
 */
data class LoginRewardComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
