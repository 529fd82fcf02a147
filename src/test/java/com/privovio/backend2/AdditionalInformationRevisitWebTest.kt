/*
 * Checks AdditionalInformationRevisitWeb against LocalBackend's mock server: getMultiple and
 * getTarget each return the parsed rows of their queued reply, and the recorded requests show how
 * the path, the columns and the query value are encoded. Replies are queued in call order, and
 * each takeRequest returns the next request that was sent.
 */
package com.privovio.backend2

import com.privovio.backend2.additioninformationrevisit.di.additionalInformationRevisitServiceModule
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.additioninformationrevisit.service.api.getmultiple.GetCandleChart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get

class AdditionalInformationRevisitWebTest : LocalBackend(additionalInformationRevisitServiceModule) {

    @Test
    fun `fetches candles by getMultiple and a target's rows by getTarget`() = call {
        val web = get<AdditionalInformationRevisitWeb>()
        reply("""[["2330","600.0"]]""")
        reply("""[["2330","TSMC"]]""")

        // GetCandleChart("2330", 5) is sent as a JSON string nested inside the body's Value field,
        // and the columns list is joined with commas into the query.
        val candles = web.getMultiple(member, "4", listOf("a", "b"), listOf("k"), iGetMultipleValue = GetCandleChart("2330", 5))
        assertEquals(listOf(listOf("2330", "600.0")), candles.getOrThrow())
        val multiple = server.takeRequest()
        assertEquals("/AdditionInformationRevisit/api/GetMultiple/4", multiple.requestUrl!!.encodedPath)
        assertEquals("a,b", multiple.requestUrl!!.queryParameter("columns"))
        assertTrue(multiple.body.readUtf8().contains(""""Value":"{\"Commodity\":\"2330\",\"MinuteInterval\":5}""""))

        // The target list ["2330"] is likewise sent as a JSON array string in Value.
        assertEquals("TSMC", web.getTarget(member, "S", listOf("n"), listOf("k"), listOf("2330")).getOrThrow()[0][1])
        assertTrue(sentBody().contains(""""Value":"[\"2330\"]""""))
    }
}
