/*
 * Holds one live video record read from JSON by Gson, with each property bound to its JSON key
 * through @SerializedName and the TagList array parsed into nested Tag objects.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so keys missing from the JSON keep these values; startTimeSec is
 * the only property declared var.
 */
data class LiveVideo(
    @SerializedName("Id")
    val id: Long = 0,
    @SerializedName("Title")
    val title: String = "",
    @SerializedName("SubTitle")
    val subTitle: String = "",
    @SerializedName("Description")
    val description: String = "",
    @SerializedName("CreateTime")
    val createTime: String = "",
    @SerializedName("OnlineCount")
    val onlineCount: Int = 0,
    @SerializedName("Price")
    val price: Double = 0.0,
    @SerializedName("PreviewImageUrl")
    val previewImageUrl: String = "",
    @SerializedName("HasAuth")
    val hasAuth: Boolean = false,
    @SerializedName("StartTime")
    var startTimeSec: Long = 0,
    @SerializedName("EndTime")
    val endTimeSec: Long = 0,
    @SerializedName("AuthorName")
    val authorName: String = "",
    @SerializedName("isVIP")
    val isVip: Boolean = false,
    @SerializedName("TagList")
    val tags: List<Tag> = listOf()
) {
    /**
     * Unlike the Long video id, a tag's id is kept as a String.
     */
    data class Tag(
        @SerializedName("TagId")
        val id: String = "",
        @SerializedName("TagName")
        val name: String = ""
    )
}
