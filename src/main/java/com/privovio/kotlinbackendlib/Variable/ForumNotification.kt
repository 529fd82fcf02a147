/*
 * Describes one forum notification decoded by Gson, with the JSON key for each property given in
 * SerializedName; numbers start at zero, flags at false and text at null until a payload sets
 * them.
 */
package com.privovio.kotlinbackendlib.Variable

import com.privovio.kotlinbackendlib.Enum.NotificationType
import com.google.gson.annotations.SerializedName

class ForumNotification {
    @SerializedName("ArticleId")
    var articleId: Long = 0

    @SerializedName("ChannelId")
    var channelId: Long = 0

    @SerializedName("Content")
    var content: String? = null

    @SerializedName("ImageUrl")
    var imageUrl: String? = null

    @SerializedName("IsFollowed")
    var isFollowed: Boolean = false

    @SerializedName("IsReaded")
    var isReaded: Boolean = false

    @SerializedName("NotifyTime")
    var notifyTime: Long = 0

    @SerializedName("RelatedArticleId")
    var relatedArticleId: Long = 0

    @SerializedName("Sn")
    var sn: Long = 0

    @SerializedName("Title")
    var title: String? = null

    /**
     * Starts as NONE, so a payload without this key leaves a defined type instead of null.
     */
    @SerializedName("NotificationType")
    var notificationType: NotificationType = NotificationType.NONE
}
