package com.privovio.community.model.newpost

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.newpost.NewPostNormal

/**
 * Define new post related flows.
 */
interface NewPostRepository {
    /**
     * New post to backend server.
     *
     * @param apiParam Information of current member account.
     * @param data Data of new post.
     * @param block Fire when api had done.
     *  Success with [CreateArticleResponse] or failure with [CommunityError].
     */
    suspend fun newPost(
        apiParam: MemberApiParam,
        data: NewPostNormal,
        block: suspend (Result<CreateArticleResponse>) -> Unit
    )

    /**
     * Save tag history to db.
     *
     * @param timeMillis Current datetime in milliseconds.
     * @param block Success with [StockTag] or failure with [CommunityError].
     */
    suspend fun saveTagHistory(
        stockTag: StockTag,
        timeMillis: Long,
        block: suspend (Result<StockTag>) -> Unit
    )
}
