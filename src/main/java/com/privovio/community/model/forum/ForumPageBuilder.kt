/*
 * Maps each ChannelArticle to a ForumPost, filling defaults for missing fields. It merges the
 * result into the page it holds, which page keeps between calls.
 */
package com.privovio.community.model.forum

import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.forum.post.head.Author

class ForumPageBuilder : IForumPageBuilder {
    /**
     * Volatile, so a page assigned on one thread is seen by readers on other threads.
     */
    @Volatile
    override var page: CommunityForumPage = CommunityForumPage(emptyList())

    override fun build(baseArticleId: Long, response: GetChannelLatestArticleResponse): CommunityForumPage {
        // Articles without an id are dropped; other missing fields fall back to 0, false or empty
        // text, while a missing picture stays null.
        val posts = response.articles.orEmpty().mapNotNull { article ->
            val id = article.articleId ?: return@mapNotNull null
            ForumPost(
                id = id,
                author = Author(
                    id = article.authorChannelId ?: 0L,
                    pictureUrl = article.authorImage,
                    name = article.authorName.orEmpty()
                ),
                content = article.content.orEmpty(),
                createTime = article.createTime ?: 0L,
                likeCount = article.likeCount ?: 0,
                replyCount = article.replyCount ?: 0,
                isLiked = article.isLiked ?: false,
                isBookmarked = article.isCollected ?: false
            )
        }
        val before = if (baseArticleId == 0L) emptyList() else page.posts
        // Posts already on the page keep their place and version, and only new ids are appended:
        // page [5,4] with response [4,3] gives [5,4,3].
        page = CommunityForumPage(before + posts.filter { post -> before.none { it.id == post.id } })
        return page
    }
}
