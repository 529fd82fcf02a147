/*
 * Checks OceanWeb's form posts. A channel's latest articles come back parsed, and an
 * article-collect call ends in a failed Result for each of the three failure replies queued by the
 * shared helpers.
 */
package com.privovio.backend2

import com.privovio.backend2.ocean.di.oceanServiceModule
import com.privovio.backend2.ocean.service.OceanWeb
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Test

class OceanWebTest : LocalBackend(oceanServiceModule) {
    private val web get() = get<OceanWeb>()

    @Test
    fun `latest articles of the channels are read with the info asked for`() = call {
        reply("""{"Articles":[{"ArticleId":300,"Content":"hi","LikeCount":4}]}""")

        val page = web.getChannelLatestArticle(
            apiParam = member,
            lastId = 301,
            fetchCount = 20,
            latestCommentOnly = false,
            channelIds = listOf(11L, 12L),
            needInfo = ArticleNeedInfo(0x401)
        ).getOrThrow()

        assertEquals(4, page.articles!!.single().likeCount)
        val request = server.takeRequest()
        assertEquals("/OceanService/api/Channel/GetLatestArticle", request.path)
        // The parameters travel form-encoded in the body, not in the path. Each channel id repeats
        // ChannelIds, and ArticleNeedInfo(0x401) is sent as its decimal value 1025.
        assertEquals(
            "AppId=9&Guid=guid-1&AuthToken=token-1&BaseArticleId=301&FetchCount=20&IsLatestCommentOnly=false" +
                "&ChannelIds=11&ChannelIds=12&ArticleNeedInfo=1025",
            request.form()
        )
    }

    @Test
    fun `an HTTP error, no body, or an error in the body fail the call`() = call {
        // The failures are queued in order, so each of the three calls below meets exactly one of
        // them.
        server.enqueueTheThreeFailures()

        assertTheThreeFailures((1..3).map { web.changeCollectArticleState(member, 300, isCollected = true) })
    }
}
