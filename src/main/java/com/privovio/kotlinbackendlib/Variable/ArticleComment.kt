/*
 * Gson-mapped model for one reply, read from the same capitalized JSON keys as Article for author,
 * content, like and dislike fields. Article keeps a list of these under the ReplyList key. Unlike
 * Article, this class does not extend BaseResponse.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class ArticleComment{
    @SerializedName("ArticleId")
    var articleId : Long = 0
    @SerializedName("AuthorChannelId")
    var authorChannelId : Long = 0
    @SerializedName("AuthorName")
    var authorName : String = ""
    @SerializedName("AuthorImage")
    var authorImage : String = ""
    @SerializedName("CreateTime")
    var createTime : Long = 0
    @SerializedName("Content")
    var content : String = ""
    @SerializedName("ContentImage")
    var contentImage : String = ""
    @SerializedName("LikeCount")
    var likeCount : Int = 0
    @SerializedName("IsLiked")
    var isLiked : Boolean = false
    @SerializedName("IsDisliked")
    var isDisliked : Boolean = false
    @SerializedName("DislikeCount")
    var dislikeCount : Int = 0
    @SerializedName("DiamondInfo")
    val diamondInfo : DiamondInfo? = null
    @SerializedName("LevelInfo")
    val levelInfo : LevelInfo? = null
    @SerializedName("AskInfo")
    val askInfo : AskInfo? = null
    /**
     * Read-only and false when the key is absent; its JSON key differs from Article's
     * HasAuthToReadReply, so the two must be mapped separately.
     */
    @SerializedName("AbleToReadReply")
    val ableToReadReply : Boolean = false
}
