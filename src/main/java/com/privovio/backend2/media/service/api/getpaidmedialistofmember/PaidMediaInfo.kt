package com.privovio.backend2.media.service.api.getpaidmedialistofmember

import com.google.gson.annotations.SerializedName

/**
 * A video the member has bought. Times are epoch milliseconds.
 */
data class PaidMediaInfo(
    @SerializedName("Id")
    val id: Long?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("PreviewImageUrl")
    val previewImageUrl: String?,
    @SerializedName("StartTime")
    val startTime: Long?,
    @SerializedName("ExpireTime")
    val expireTime: Long?
)
