package com.privovio.community.model.forum

import com.privovio.backend2.ocean.service.api.getchannellatestarticle.GetChannelLatestArticleResponse
import com.privovio.community.variable.forum.CommunityForumPage

/**
 * Turns the server's articles into the forum page, and holds the page built last.
 */
interface IForumPageBuilder {
    /** The page built last, as changed since. */
    var page: CommunityForumPage

    /** A first page (base article id 0) replaces the page; a later one is added after it. */
    fun build(baseArticleId: Long, response: GetChannelLatestArticleResponse): CommunityForumPage
}
