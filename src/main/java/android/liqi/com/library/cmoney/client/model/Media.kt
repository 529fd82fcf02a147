/*
 * Wraps a media list answer: Gson fills playList from the Media key and responseCode from
 * ResponseCode. Each Video exposes its display fields through VideoInfo.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Media(
        @SerializedName("Media")
        var playList: ArrayList<Video> = arrayListOf(),
        @SerializedName("ResponseCode")
        var responseCode: Int = 1
) {
    /**
     * Id has no default, so this class has no no-argument constructor. hasViewed has no
     * SerializedName, so Gson reads it only under its own field name and otherwise it keeps false.
     */
    data class Video(
            @SerializedName("Id")
            val id: Int,
            @SerializedName("Title")
            override var title: String = "",
            @SerializedName("Subtitle")
            override var subTitle: String = "",
            @SerializedName("CreateTime")
            override var createTime: Long = 0L,
            @SerializedName("ViewCount")
            override var viewCount: Int = 0,
            @SerializedName("Url")
            var url: String = "",
            @SerializedName("ThumbnailUrl")
            override var thumbnailUtil: String = "",
            @SerializedName("Duration")
            var duration: String = "",
            override var hasViewed: Boolean = false
    ) : VideoInfo
}
