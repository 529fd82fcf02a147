/*
 * Display form of a reply, built from a ReplyArticleResponse whose articleId serves as the reply
 * id.
 */
package com.privovio.community.variable.postdetail

import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import com.privovio.community.variable.forum.post.head.Author

/**
 * One reply to a post.
 */
data class Reply(
    val id: Long,
    val author: Author,
    val content: String,
    val imageUrl: String?,
    val createTime: Long,
    val likeCount: Int,
    val isLiked: Boolean
) {
    class Builder {
        /** Null for a reply without id. */
        fun build(response: ReplyArticleResponse): Reply? {
            // A response without articleId gives null. Missing creator fields give author id 0 and
            // an empty name at Normal rank; a missing like count, liked flag and time fall back to
            // 0, false and 0, and imageUrl stays null.
            val id = response.articleId ?: return null
            return Reply(
                id = id,
                author = Author(
                    id = response.creatorId ?: 0L,
                    pictureUrl = response.creatorImage,
                    name = response.creatorName.orEmpty()
                ),
                content = response.content.orEmpty(),
                imageUrl = response.imageUrl,
                createTime = response.createTime ?: 0L,
                likeCount = response.likeCount ?: 0,
                isLiked = response.isLiked ?: false
            )
        }
    }
}
