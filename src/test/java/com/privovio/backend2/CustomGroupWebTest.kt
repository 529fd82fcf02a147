/*
 * Tests that CustomGroupWeb keeps group order in both directions: groups come back in the reply's
 * order, and updateCustomList sends each item as a repeated DocDetail field, in list order. The
 * failure test reuses the shared three-failure helpers.
 */
package com.privovio.backend2

import com.privovio.backend2.customgroup.di.customGroupServiceModule
import com.privovio.backend2.customgroup.service.CustomGroupWeb
import org.koin.core.get
import org.junit.Assert.assertEquals
import org.junit.Test

class CustomGroupWebTest : LocalBackend(customGroupServiceModule) {
    private val web get() = get<CustomGroupWeb>()

    @Test
    fun `groups are read in order and a list update sends the whole list in order`() = call {
        reply("""{"Group":[{"DocNo":2,"DocName":"Chips","ItemList":["2330","2303"]},{"DocNo":1,"DocName":"Banks"}]}""")
        reply("""{"IsSuccess":true}""")

        val groups = web.getCustomGroupWithOrderAndList(member).getOrThrow().group!!
        val update = web.updateCustomList(member, 2, "Chips", listOf("2303", "2330", "2454")).getOrThrow()

        // Order follows the reply, not DocNo: 2 comes before 1.
        assertEquals(listOf(2, 1), groups.map { it.docNo })
        assertEquals(listOf("2330", "2303"), groups[0].itemList)
        assertEquals(true, update.isSuccess)
        assertEquals("/CustomGroupService/api/CustomGroup/GetWithOrderAndList", server.takeRequest().path)
        // Both requests are taken after both calls, the read first and the update second.
        assertEquals(
            "AppId=9&Guid=guid-1&AuthToken=token-1&DocNo=2&DocName=Chips&DocDetail=2303&DocDetail=2330&DocDetail=2454",
            server.takeRequest().form()
        )
    }

    @Test
    fun `an HTTP error, no body, or an error in the body fail the call`() = call {
        server.enqueueTheThreeFailures()

        assertTheThreeFailures((1..3).map { web.deleteCustomGroup(member, 2) })
    }
}
