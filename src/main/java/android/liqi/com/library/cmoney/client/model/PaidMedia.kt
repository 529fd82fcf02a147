/*
 * Describes a paid media item mapped by Gson from capitalized JSON keys. Every field except id
 * declares an empty or zero default. The times are plain Long values.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class PaidMedia(
        @SerializedName("Id") val id: Long,
        @SerializedName("Title") val title: String = "",
        @SerializedName("PreviewImageUrl") val thumbnailUrl: String = "",
        @SerializedName("StartTime") val startTime: Long = 0,
        @SerializedName("EndTime") val endTime: Long = 0,
        @SerializedName("MediaType") val mediaTypeCode: Int = 0,
        @SerializedName("ExpireTime") val expireTime: Long = 0,
        @SerializedName("ReleaseTimeMills") val releaseTimeMills: Long = 0
)
