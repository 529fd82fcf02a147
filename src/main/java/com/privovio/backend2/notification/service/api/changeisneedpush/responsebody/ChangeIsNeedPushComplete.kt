package com.privovio.backend2.notification.service.api.changeisneedpush.responsebody

import com.google.gson.annotations.SerializedName

/**
 * Result of turning push on or off; isSuccess is null when the response omits it.
 */
data class ChangeIsNeedPushComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
