/*
 * Checks RealTimeAfterMarketWeb's GET calls. A dtno query returns its table as a title row plus
 * data rows, and a deal-detail query returns its time code with the ticks. The failure replies
 * each end in a failed Result.
 */
package com.privovio.backend2

import com.privovio.backend2.realtimeaftermarket.di.realtimeAfterMarketServiceModule
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Test

class RealTimeAfterMarketWebTest : LocalBackend(realtimeAfterMarketServiceModule) {
    private val web get() = get<RealTimeAfterMarketWeb>()

    @Test
    fun `a dtno table and a page of deals are read`() = call {
        reply("""{"Title":["股票代號","股票名稱"],"Data":[["2330","台積電"]]}""")
        reply("""{"TimeCode":480,"DealInfoSet":[{"BuyPrice":580.0,"SellPrice":581.0,"TradePrice":581.0,"TickTime":1700000000000,"TickQuantity":12}]}""")

        // GroupId, Start and Query are passed blank and still appear in the path. The member's
        // parameters follow the call's own, as the paths below show.
        val table = web.getDtno(member, 4210983, "", "", "", 0).getOrThrow()
        val deals = web.getStockDealDetail(member, "2330", perReturnCode = 20, timeCode = 0).getOrThrow()

        assertEquals(listOf("2330", "台積電"), table.data!!.single())
        assertEquals(480, deals.timeCode)
        assertEquals(12, deals.dealInfoSet!!.single().tickQuantity)
        // Requests come off the server in the order they were sent, so the dtno path is checked
        // before the deal-detail one.
        assertEquals(
            "/RealTimeAfterMarket/api/Dtno/Query?DtNo=4210983&GroupId=&Start=&Query=&Limit=0&AppId=9&Guid=guid-1&AuthToken=token-1",
            server.takeRequest().path
        )
        assertEquals(
            "/RealTimeAfterMarket/api/DealDetail/Get?CommKey=2330&PerReturnCode=20&TimeCode=0&AppId=9&Guid=guid-1&AuthToken=token-1",
            server.takeRequest().path
        )
    }

    @Test
    fun `an HTTP error, no body, or an error in the body fail the call`() = call {
        server.enqueueTheThreeFailures()

        assertTheThreeFailures((1..3).map { web.getStockDealDetail(member, "2330", 20, 0) })
    }
}
