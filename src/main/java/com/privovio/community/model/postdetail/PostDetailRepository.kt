package com.privovio.community.model.postdetail

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.forum.post.message.Image
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar

/**
 * Define post detail related flows.
 */
interface PostDetailRepository {
    /**
     * Fetch detail of current post.
     *
     * @param apiParam Information of current member account.
     * @param post Current forum post.
     * @param block Success with [PostDetail] or failure with [CommunityError].
     */
    suspend fun fetchDetail(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Reply current post and get result.
     *
     * @param time New reply's datetime.
     * @param block Success with [PostDetail] or failure with [CommunityError].
     */
    suspend fun replyPost(
        user: User,
        post: ForumPost,
        text: String,
        images: List<Image>,
        time: Calendar,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Expand current post and get result.
     *
     * @param block Success with [PostDetail] or failure with [CommunityError].
     */
    suspend fun expandPost(
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Likes the post and passes the updated detail to block, or a failure.
     */
    suspend fun likePost(
        apiParam: MemberApiParam,
        post: ForumPost,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Likes a single reply and passes the updated detail to block, or a failure.
     */
    suspend fun likeReply(
        apiParam: MemberApiParam,
        reply: Reply,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Sets the bookmark of the article with articleId to isBookmark and passes the updated detail
     * to block.
     */
    suspend fun updateBookmarkPost(
        apiParam: MemberApiParam,
        articleId: Long,
        isBookmark: Boolean,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Refreshes rank data for the owner and supervisors, and passes the updated detail to block.
     */
    suspend fun updateUserRank(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<PostDetail>) -> Unit
    )

    /**
     * Not a suspend function, so it can be called from a non-coroutine teardown path.
     */
    fun onCleared()
}
