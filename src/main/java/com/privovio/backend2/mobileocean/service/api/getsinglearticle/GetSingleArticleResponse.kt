package com.privovio.backend2.mobileocean.service.api.getsinglearticle

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import com.google.gson.annotations.SerializedName

/**
 * One post as it stands now, with its replies. createTime is epoch milliseconds.
 */
data class GetSingleArticleResponse(
    @SerializedName("ArticleId")
    val articleId: Long?,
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
    val isCollected: Boolean?,
    @SerializedName("ReplyList")
    val replyList: List<ReplyArticleResponse>?
) : CMoneyError()
