/*
 * Carries one news item whose fields Gson maps from capitalized JSON keys. The tags arrive as one
 * comma-joined string and are only split apart when read.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName
import java.util.Date

data class News(
        @SerializedName("Id")
        val id: Int,
        @SerializedName("Title")
        val title: String,
        @SerializedName("NewsTime")
        val newsDate: Date,
        @SerializedName("Url")
        val newsUrl: String,
        @SerializedName("SourceName")
        val source: String,
        @SerializedName("ViewCount")
        var viewCount: Int = 0,
        @SerializedName("RetweetCount")
        var retweetCount: Int = 0,
        @SerializedName("LikeCount")
        var likeCount: Int = 0,
        @SerializedName("HasLiked")
        var hasLiked: Boolean = false,
        @SerializedName("Tags")
        private var tagsString: String = ""
) {
    /**
     * Splits on bare commas without trimming, so "a, b" gives "a" and " b", and an empty string
     * gives a list with one empty entry.
     */
    fun getTags(): List<String> {
        return tagsString.split(",")
    }
}
