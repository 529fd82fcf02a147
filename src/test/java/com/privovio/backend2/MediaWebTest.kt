/*
 * Checks MediaWeb's list, paid-list and url calls against queued replies, along with the query
 * strings they send. The failure test adds a fourth case: a body whose Url is null fails with
 * EmptyBodyException, the same as a missing body.
 */
package com.privovio.backend2

import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.media.di.mediaServiceModule
import com.privovio.backend2.media.service.MediaWeb
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MediaWebTest : LocalBackend(mediaServiceModule) {
    private val web get() = get<MediaWeb>()

    @Test
    fun `media list, paid media and media url come from their endpoints`() = call {
        reply("""[{"Id":5,"Title":"Open","Price":0,"HasAuth":true}]""")
        reply("""[{"Id":6,"Title":"Bought"}]""")
        reply("""{"Url":"https://cdn.local/6.m3u8"}""")

        // skip, take and chargeType end up as the trailing Skip, Take and ChargeType query
        // parameters, checked below.
        val list = web.getMediaList(member, skip = 20, take = 10, chargeType = 1).getOrThrow()
        val paid = web.getPaidMediaListOfMember(member, 0, 10).getOrThrow()
        val url = web.getMediaUrl(member, mediaId = 6).getOrThrow()

        assertEquals(5L, list.single().id)
        assertEquals("Bought", paid.single().title)
        assertEquals("https://cdn.local/6.m3u8", url)
        val listPath = server.takeRequest().path!!
        assertTrue(listPath, listPath.endsWith("Skip=20&Take=10&ChargeType=1"))
        // The paid-list request is taken only to reach the url request behind it.
        server.takeRequest()
        assertTrue(server.takeRequest().path!!.endsWith("MediaId=6"))
    }

    @Test
    fun `an HTTP error, no body, an error in the body, or no url fail the call`() = call {
        server.enqueueTheThreeFailures()
        // Queued after the three failures, so the fourth call reads it.
        reply("""{"Url":null}""")

        val results = (1..4).map { web.getMediaUrl(member, 6) }

        assertTheThreeFailures(results)
        assertTrue(results[3].exceptionOrNull() is EmptyBodyException)
    }
}
