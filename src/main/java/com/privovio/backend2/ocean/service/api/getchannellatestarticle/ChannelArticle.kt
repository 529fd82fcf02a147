package com.privovio.backend2.ocean.service.api.getchannellatestarticle

import com.google.gson.annotations.SerializedName

/**
 * One article of a channel. Only the parts asked for in ArticleNeedInfo are filled in; createTime
 * is epoch seconds.
 */
data class ChannelArticle(
    @SerializedName("ArticleId")
    val articleId: Long?,
    @SerializedName("AuthorChannelId")
    val authorChannelId: Long?,
    @SerializedName("AuthorName")
    val authorName: String?,
    @SerializedName("AuthorImage")
    val authorImage: String?,
    @SerializedName("Content")
    val content: String?,
    @SerializedName("CreateTime")
    val createTime: Long?,
    @SerializedName("LikeCount")
    val likeCount: Int?,
    @SerializedName("ReplyCount")
    val replyCount: Int?,
    @SerializedName("IsLiked")
    val isLiked: Boolean?,
    @SerializedName("IsCollected")
    val isCollected: Boolean?
)
