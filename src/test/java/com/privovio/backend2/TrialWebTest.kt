/*
 * Checks TrialWeb. The member's auth token goes out as a Bearer Authorization header. Spending
 * quota puts the key into the path, with appId, guid and count as lowercase query parameters.
 */
package com.privovio.backend2

import com.privovio.backend2.trial.di.trialServiceModule
import com.privovio.backend2.trial.service.TrialWeb
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.core.get

class TrialWebTest : LocalBackend(trialServiceModule) {

    @Test
    fun `reads the quota left and spends one`() = call {
        val web = get<TrialWeb>()
        reply("""{"quota":3}""")
        reply("""{"hasTrialAuth":false}""")

        assertEquals(3, web.getQuotaTime(member, "key").getOrThrow().quota)
        assertEquals("Bearer token-1", server.takeRequest().getHeader("Authorization"))
        assertEquals(false, web.setQuotaTimeUse(member, "key", 1).getOrThrow().hasTrialAuth)
        assertEquals("/TrialService/api/Quota/key/Use?appId=9&guid=guid-1&count=1", server.takeRequest().path)
    }
}
