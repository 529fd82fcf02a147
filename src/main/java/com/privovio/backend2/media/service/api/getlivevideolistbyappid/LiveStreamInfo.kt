package com.privovio.backend2.media.service.api.getlivevideolistbyappid

import com.google.gson.annotations.SerializedName

/**
 * One video or live stream of the app. Times are epoch milliseconds; price 0 is free, and hasAuth
 * tells whether this member may watch it.
 */
data class LiveStreamInfo(
    @SerializedName("Id")
    val id: Long?,
    @SerializedName("Title")
    val title: String?,
    @SerializedName("Subtitle")
    val subtitle: String?,
    @SerializedName("PreviewImageUrl")
    val previewImageUrl: String?,
    @SerializedName("AuthorName")
    val authorName: String?,
    @SerializedName("StartTime")
    val startTime: Long?,
    @SerializedName("ViewCount")
    val viewCount: Int?,
    @SerializedName("Price")
    val price: Int?,
    @SerializedName("HasAuth")
    val hasAuth: Boolean?
)
