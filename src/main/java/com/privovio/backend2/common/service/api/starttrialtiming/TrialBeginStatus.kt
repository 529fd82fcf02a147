package com.privovio.backend2.common.service.api.starttrialtiming

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Reply to starting the member's trial timing.
 */
data class TrialBeginStatus(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
