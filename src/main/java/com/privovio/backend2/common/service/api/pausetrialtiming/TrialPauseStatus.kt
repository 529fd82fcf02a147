package com.privovio.backend2.common.service.api.pausetrialtiming

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Reply to pausing the member's trial timing.
 */
data class TrialPauseStatus(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
