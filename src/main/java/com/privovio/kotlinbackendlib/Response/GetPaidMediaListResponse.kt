/*
 * Describes one paid media entry parsed from JSON: timing values, authorization flag, price, view
 * count, id, tags, author, title and preview image.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetPaidMediaListResponse {
    /**
     * The setters are private, so these fields are filled only by deserialization and other code
     * can only read them.
     */
    @SerializedName("StartTime")
    var startTime: Int = 0
        private set
    @SerializedName("ExpireTime")
    var expireTime: Long = 0
        private set
    @SerializedName("HasAuth")
    var hasAuth: Boolean = false
        private set
    @SerializedName("Price")
    var price: Int = 0
        private set
    @SerializedName("ViewCount")
    var viewCount: Int = 0
        private set
    @SerializedName("ReleaseTimeMills")
    var releaseTimeMills: Long = 0
        private set
    @SerializedName("Id")
    var id: Int = 0
        private set
    /**
     * Declared val, so Kotlin callers cannot reassign these; their values come from the JSON, and
     * the defaults apply when a key is missing.
     */
    @SerializedName("TagList")
    val tagList: MutableList<Tag> = mutableListOf()
    @SerializedName("AuthorName")
    val authorName: String = ""
    @SerializedName("Title")
    val title: String = ""
    @SerializedName("PreviewImageUrl")
    val previewImageUrl: String = ""
}
