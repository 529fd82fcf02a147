/*
 * Tests MobileOceanWeb's article creation, popular stocks query and like call against the mock
 * backend. createArticle sends the member's AppId, Guid and AuthToken in the query, plus a
 * multipart body holding the text, the club and stock tags as JSON, and the image file; a null
 * alertContent leaves no AlertContent part. getPopularStocks uses a GuestApiParam, whose empty
 * Guid and AuthToken are still sent, and posts its param as a JSON body.
 */
package com.privovio.backend2

import com.privovio.backend2.base.model.request.GuestApiParam
import com.privovio.backend2.mobileocean.di.mobileOceanServiceModule
import com.privovio.backend2.mobileocean.service.MobileOceanWeb
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendClubParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleStockTag
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.StockTag
import com.privovio.backend2.mobileocean.service.api.getpopularstocks.requestbody.GetPopularStocksParam
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class MobileOceanWebTest : LocalBackend(mobileOceanServiceModule) {
    private val web get() = get<MobileOceanWeb>()

    @Test
    fun `a post is created with its stock tags, club and image`() = call {
        reply("""{"ArticleId":900}""")
        // A tiny temp file is enough, because only its file name is checked in the body;
        // deleteOnExit removes it when the JVM exits.
        val image = File.createTempFile("post", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)); deleteOnExit() }

        // StockTag.getType(1) is serialized as the string "1" in the Type field, as the assertion
        // below expects.
        val created = web.createArticle(
            apiParam = member,
            text = "2330 up",
            alertContent = null,
            appendClub = ArticleAppendClubParam(id = 31L, isChecked = true),
            appendParam = ArticleAppendParam(
                appendStocks = listOf(ArticleStockTag("2330", StockTag.getType(1))),
                appendImages = listOf(image),
                appendVideos = null,
                appendAudio = null,
                appendGroups = null
            )
        ).getOrThrow()

        assertEquals(900L, created.articleId)
        val request = server.takeRequest()
        assertEquals("/MobileOceanService/api/Article/Create?AppId=9&Guid=guid-1&AuthToken=token-1", request.path)
        // The multipart body is read as text, so the checks below look directly for the JSON parts
        // and the filename header.
        val body = request.body.readUtf8()
        assertTrue(body, body.contains("2330 up"))
        assertTrue(body, body.contains("""{"Id":31,"IsChecked":true}"""))
        assertTrue(body, body.contains("""{"AppendStocks":[{"Id":"2330","Type":"1"}]}"""))
        assertTrue(body, body.contains("filename=\"${image.name}\""))
        // A null alertContent must add no part at all, not even an empty one.
        assertTrue(body, !body.contains("AlertContent"))
    }

    @Test
    fun `popular stocks are asked for with the guest's app and the param as JSON`() = call {
        reply("""{"Stocks":[{"Key":"2330","Name":"TSMC","Ranking":1}],"UpdatedInSeconds":600}""")

        val stocks = web.getPopularStocks(GuestApiParam(appId = 7), GetPopularStocksParam(6, 0)).getOrThrow()

        assertEquals("TSMC", stocks.stocks!!.single().name)
        assertEquals(600, stocks.updatedInSeconds)
        val request = server.takeRequest()
        // GuestApiParam(appId = 7) still sends Guid and AuthToken, both empty.
        assertEquals("/MobileOceanService/api/Stock/GetPopularStocks?AppId=7&Guid=&AuthToken=", request.path)
        // GetPopularStocksParam(6, 0) maps to Rank 6 and GroupId 0, and it makes up the whole
        // body.
        assertEquals("""{"Rank":6,"GroupId":0}""", request.body.readUtf8())
    }

    @Test
    fun `an HTTP error, no body, or an error in the body fail the call`() = call {
        server.enqueueTheThreeFailures()

        assertTheThreeFailures((1..3).map { web.likeArticle(member, 900) })
    }
}
