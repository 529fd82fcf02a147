/*
 * Keeps one PostDetail in memory and edits it through change. change transforms the held detail
 * under a lock, stores the result, and then hands it to the caller's suspend callback. Every edit
 * builds a new copy, so the held object is replaced, never mutated. cachePostDetail must run
 * first: before it, or after clearCache, every edit answers a failure.
 */
package com.privovio.community.model.postdetail

import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply

typealias SuspendBlock<T> = suspend (Result<T>) -> Unit

/**
 * Holds the post detail on screen and changes it; each change answers the changed detail, or a
 * failure when no detail is held.
 */
internal class PostDetailManager {
    /**
     * Volatile, so a write made by cachePostDetail or clearCache is seen by threads that read
     * outside the lock.
     */
    @Volatile
    private var detail: PostDetail? = null

    private suspend fun change(block: SuspendBlock<PostDetail>, transform: (PostDetail) -> PostDetail) {
        // The transform and the store run inside synchronized, so two edits at once can't both
        // start from the same old detail and lose one change. The callback is called after the
        // lock because it suspends, and a suspend call can't run inside synchronized.
        val changed = synchronized(this) { detail?.let(transform)?.also { detail = it } }
        block(changed?.let { Result.success(it) } ?: Result.failure(IllegalStateException("No post detail held.")))
    }

    suspend fun cachePostDetail(postDetail: PostDetail, block: SuspendBlock<PostDetail>) {
        detail = postDetail
        block(Result.success(postDetail))
    }

    /**
     * An identity transform: it answers the held detail, or the failure when none is held.
     */
    suspend fun getCacheDetail(block: SuspendBlock<PostDetail>) = change(block) { it }

    suspend fun expandPost(post: ForumPost, block: SuspendBlock<PostDetail>) = change(block) {
        if (it.post.id == post.id) it.copy(post = it.post.copy(isExpanded = true)) else it
    }

    suspend fun likePost(isLike: Boolean, post: ForumPost, block: SuspendBlock<PostDetail>) = change(block) {
        val held = it.post
        // Another post's id, or the same like state, leaves the detail unchanged, so a repeated
        // like never counts twice. For example, likeCount 5 with isLiked false and isLike true
        // gives 6, and unliking then gives 5 again.
        if (held.id != post.id || held.isLiked == isLike) it
        else it.copy(post = held.copy(isLiked = isLike, likeCount = held.likeCount + if (isLike) 1 else -1))
    }

    suspend fun likeReply(isLike: Boolean, reply: Reply, block: SuspendBlock<PostDetail>) = change(block) {
        // Only the reply whose id matches and whose like state differs is changed; every other
        // reply is kept as is.
        it.copy(replies = it.replies.map { held ->
            if (held.id != reply.id || held.isLiked == isLike) held
            else held.copy(isLiked = isLike, likeCount = held.likeCount + if (isLike) 1 else -1)
        })
    }

    suspend fun updateBookmarkPost(articleId: Long, isBookmark: Boolean, block: SuspendBlock<PostDetail>) =
        change(block) {
            // A different id leaves the detail unchanged but still answers success.
            if (it.post.id == articleId) it.copy(post = it.post.copy(isBookmarked = isBookmark)) else it
        }

    suspend fun appendReply(reply: Reply, block: SuspendBlock<PostDetail>) = change(block) {
        // Adds the reply at the end and raises replyCount by one, for example from 3 to 4.
        // Appending the same reply twice adds it twice.
        it.copy(post = it.post.copy(replyCount = it.post.replyCount + 1), replies = it.replies + reply)
    }

    suspend fun updateUserRank(owner: Author, supervisors: List<Author>, block: SuspendBlock<PostDetail>) =
        change(block) {
            // Owner takes precedence over supervisor: an author whose id equals owner.id is Owner
            // even if it is also in supervisors. Anyone in neither is Normal.
            fun Author.ranked() = copy(
                relationship = when {
                    id == owner.id -> Author.UserRanking.Owner
                    supervisors.any { s -> s.id == id } -> Author.UserRanking.Supervisor
                    else -> Author.UserRanking.Normal
                }
            )
            it.copy(
                post = it.post.copy(author = it.post.author.ranked()),
                replies = it.replies.map { reply -> reply.copy(author = reply.author.ranked()) }
            )
        }

    fun clearCache() {
        detail = null
    }
}
