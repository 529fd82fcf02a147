package com.privovio.backend2.common.service.api.loginreward

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Whether today's login reward was already sent.
 */
data class HasSentLoginRewardTodayComplete(
    @SerializedName("HasSent")
    val hasSent: Boolean?
) : CMoneyError()
