package com.privovio.backend2.trial.service.api.checktrialtime

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * @property timeRemaining 使用者試用時間剩餘
 */
data class CheckTrialTimeResponseBody(
    @SerializedName("timeRemaining")
    val timeRemaining: Int?,
) : CMoneyError()
