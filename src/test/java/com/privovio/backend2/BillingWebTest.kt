/*
 * Checks that BillingWeb posts a subscription receipt and a list of in-app receipts, by reading
 * the JSON bodies for the member's auth token and each receipt's ProductId and Receipt fields.
 * Each call consumes one queued success reply, in order.
 */
package com.privovio.backend2

import com.privovio.backend2.billing.di.billingServiceModule
import com.privovio.backend2.billing.service.BillingWeb
import com.privovio.backend2.billing.service.common.InAppGoogleReceipt
import com.privovio.backend2.billing.service.common.SubGoogleReceipt
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get

class BillingWebTest : LocalBackend(billingServiceModule) {

    @Test
    fun `verifies a Google subscription receipt and recovers in-app ones`() = call {
        val web = get<BillingWeb>()
        reply("""{"IsSuccess":true}""")
        reply("""{"IsSuccess":true}""")

        web.verifyGoogleSubReceipt(SubGoogleReceipt("sub.month", "tok"), member).getOrThrow()
        // The receipt object sits under Receipt, right after AuthToken, in that field order.
        assertTrue(sentBody().contains(""""AuthToken":"token-1","Receipt":{"ProductId":"sub.month","Receipt":"tok"}"""))
        web.recoveryGoogleInAppReceipt(member, listOf(InAppGoogleReceipt("coin", "t1"))).getOrThrow()
        assertTrue(sentBody().contains(""""Receipts":[{"ProductId":"coin","Receipt":"t1"}]"""))
    }
}
