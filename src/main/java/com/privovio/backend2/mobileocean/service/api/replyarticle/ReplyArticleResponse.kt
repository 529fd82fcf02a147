package com.privovio.backend2.mobileocean.service.api.replyarticle

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * A reply to a post: the one just made, or one of a post's replies (GetSingleArticleResponse).
 * createTime is epoch milliseconds.
 */
data class ReplyArticleResponse(
    @SerializedName("ArticleId")
    val articleId: Long?,
    @SerializedName("Content")
    val content: String?,
    @SerializedName("ImageUrl")
    val imageUrl: String?,
    @SerializedName("CreatorId")
    val creatorId: Long?,
    @SerializedName("CreatorName")
    val creatorName: String?,
    @SerializedName("CreatorImage")
    val creatorImage: String?,
    @SerializedName("CreateTime")
    val createTime: Long?,
    @SerializedName("LikeCount")
    val likeCount: Int?,
    @SerializedName("IsLiked")
    val isLiked: Boolean?
) : CMoneyError()
