/*
 * Serves the forum page from pageBuilder's page and holds no state of its own. Each write swaps in
 * a new CommunityForumPage with changed copies of the posts, matched by id, and then hands the
 * whole page back through the callback. An id that matches no post changes nothing. getForumPage
 * and getPromotion accept request parameters but answer from memory.
 */
package com.privovio.community.source.local.forumpost

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.community.model.forum.IForumPageBuilder
import com.privovio.community.source.ForumDataSource
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author

/**
 * The forum page in memory: the one the builder made last, changed by likes, bookmarks, deletes
 * and details as they happen.
 */
class ForumPostLocalDataSource(private val pageBuilder: IForumPageBuilder) : ForumDataSource {

    /**
     * The swap runs under a lock on pageBuilder so that concurrent changes don't overwrite each
     * other. The callback runs outside the lock, since a suspend call can't run inside
     * synchronized, and it reads the page again, so it may already include a later change.
     */
    private suspend fun change(
        block: suspend (Result<CommunityForumPage>) -> Unit,
        transform: (List<ForumPost>) -> List<ForumPost>
    ) {
        synchronized(pageBuilder) {
            pageBuilder.page = CommunityForumPage(transform(pageBuilder.page.posts))
        }
        block(Result.success(pageBuilder.page))
    }

    /**
     * Replaces every post with that id and leaves the other posts and their order as they are.
     */
    private fun List<ForumPost>.update(id: Long, transform: (ForumPost) -> ForumPost) =
        map { if (it.id == id) transform(it) else it }

    /**
     * Always answers success, even when the page is empty.
     */
    override suspend fun getCacheForumPage(block: suspend (Result<CommunityForumPage>) -> Unit) =
        block(Result.success(pageBuilder.page))

    override suspend fun updateForumPage(
        communityForumPage: CommunityForumPage,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { communityForumPage.posts }

    override suspend fun getForumPage(
        memberApiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) {
        // Unlike getCacheForumPage, an empty page is a failure here.
        val posts = pageBuilder.page.posts
        block(
            if (posts.isEmpty()) Result.failure(NoSuchElementException("No forum posts kept."))
            else Result.success(CommunityForumPage(posts))
        )
    }

    /**
     * A baseArticleId of 0 starts the list over, and any other value appends. For example, old
     * posts A,B plus C give C with base 0, and A,B,C otherwise.
     */
    override suspend fun saveForumPosts(
        channelId: Long,
        baseArticleId: Long,
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { old -> (if (baseArticleId == 0L) emptyList() else old) + posts }

    override suspend fun likePost(
        memberApiParam: MemberApiParam,
        isLiked: Boolean,
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { posts ->
        posts.update(post.id) {
            // The count moves only when the state flips, so liking an already liked post keeps its
            // count. A post with 5 likes that goes from unliked to liked ends at 6.
            if (it.isLiked == isLiked) it
            else it.copy(isLiked = isLiked, likeCount = it.likeCount + if (isLiked) 1 else -1)
        }
    }

    override suspend fun updateBookmarkPost(
        articleId: Long,
        bookmarking: Boolean,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { posts -> posts.update(articleId) { it.copy(isBookmarked = bookmarking) } }

    override suspend fun updateUserRankMap(
        owner: Author,
        supervisors: List<Author>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { posts ->
        posts.map { post ->
            val rank = when {
                // Owner is checked first, so an author listed as both owner and supervisor ranks
                // as Owner.
                post.author.id == owner.id -> Author.UserRanking.Owner
                supervisors.any { it.id == post.author.id } -> Author.UserRanking.Supervisor
                else -> Author.UserRanking.Normal
            }
            post.copy(author = post.author.copy(relationship = rank))
        }
    }

    override suspend fun updateDetail(
        id: Long,
        article: GetSingleArticleResponse,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { posts ->
        posts.update(id) {
            // Null fields in the response keep the post's current value, and isCollected maps onto
            // isBookmarked.
            it.copy(
                content = article.content ?: it.content,
                likeCount = article.likeCount ?: it.likeCount,
                replyCount = article.replyCount ?: it.replyCount,
                isLiked = article.isLiked ?: it.isLiked,
                isBookmarked = article.isCollected ?: it.isBookmarked
            )
        }
    }

    /**
     * Posts already in the page are swapped for same-id posts from the list, and the first match
     * wins. Posts that aren't already there are not added.
     */
    override suspend fun updateCache(
        posts: List<ForumPost>,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { old -> old.map { post -> posts.firstOrNull { it.id == post.id } ?: post } }

    override suspend fun expandForumPost(
        post: ForumPost,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { posts -> posts.update(post.id) { it.copy(isExpanded = true) } }

    /**
     * Answers with the whole kept page.
     */
    override suspend fun getPromotion(
        apiParam: MemberApiParam,
        channelId: Long,
        baseArticleId: Long,
        fetchCount: Int,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = getCacheForumPage(block)

    /**
     * Removes every post with that id. An unknown id leaves the page unchanged and still answers
     * success.
     */
    override suspend fun deletePost(
        postId: Long,
        block: suspend (Result<CommunityForumPage>) -> Unit
    ) = change(block) { posts -> posts.filter { it.id != postId } }
}
