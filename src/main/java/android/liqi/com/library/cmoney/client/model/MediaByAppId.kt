/*
 * Describes one media item as Gson maps it from JSON, with each property bound to a capitalized
 * JSON key through @SerializedName; its nested Tag type holds a tag's id and name for the item's
 * tag list.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class MediaByAppId(
    @SerializedName("Id") val id: Long,
    @SerializedName("ViewCount") val viewCount: Int = 0,
    @SerializedName("Price") val price: Int = 0,
    @SerializedName("Title") val title: String = "",
    @SerializedName("Subtitle") val subtitle: String = "",
    @SerializedName("PreviewImageUrl") val thumbnailUrl: String = "",
    @SerializedName("HasAuth") val hasAuth: Boolean = false,
    @SerializedName("StartTime") val startTime: Long = 0,
    @SerializedName("AuthorName") val authorName: String = "",
    @SerializedName("TagList") val tagList: ArrayList<Tag> = arrayListOf(),
    @SerializedName("ExpireTime") val expireTime: Long = 0,
    @SerializedName("ReleaseTimeMills") val releaseTimeMills : Long  = 0,
    @SerializedName("IsVIP") val isVIP: Boolean = false
) {
    /**
     * Overrides both VideoTag properties as mutable vars, so a Tag can be handled as a VideoTag.
     */
    data class Tag(
        @SerializedName("TagId") override var tagId: Int = 0,
        @SerializedName("TagName") override var tagName: String = ""
    ) : VideoTag
}
