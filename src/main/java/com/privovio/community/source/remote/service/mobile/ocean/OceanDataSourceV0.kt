/*
 * Declares the remote operations on ocean articles: creating a post, fetching one article's
 * detail, replying to an article and liking it. Each one is a suspend function that returns
 * nothing and passes its outcome as a Result to a suspending callback, so both success and failure
 * arrive through the block. Every call takes a MemberApiParam alongside its own request data.
 */
package com.privovio.community.source.remote.service.mobile.ocean

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.backend2.mobileocean.service.api.likearticle.LikeArticleResponse
import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import com.privovio.community.variable.forum.post.message.Image
import com.privovio.community.variable.newpost.NewPostNormal

/**
 * The images parameter of replyArticle is a nullable list, so a reply with no attachments may pass
 * null. The interface does not say whether null and an empty list are treated differently.
 */
interface OceanDataSourceV0 {
    /**
     * 新增留言
     */
    suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<CreateArticleResponse>) -> Unit
    )

    /**
     * 取得留言詳細內容
     */
    suspend fun fetchDetail(
        memberApiParam: MemberApiParam,
        articleId: Long,
        block: suspend (Result<GetSingleArticleResponse>) -> Unit
    )

    /**
     * 回覆文章
     */
    suspend fun replyArticle(
        memberApiParam: MemberApiParam,
        articleId: Long,
        content: String,
        images: List<Image>?,
        block: suspend (Result<ReplyArticleResponse>) -> Unit
    )

    /**
     * 對文章按讚
     */
    suspend fun likeArticle(
        memberApiParam: MemberApiParam,
        articleId: Long,
        block: suspend (Result<LikeArticleResponse>) -> Unit
    )
}
