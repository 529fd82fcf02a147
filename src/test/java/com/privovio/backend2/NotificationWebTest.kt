/*
 * Checks that NotificationWeb posts JSON bodies. A token registration carries the member's Guid
 * and AuthToken with the platform and device token, while an arrival count takes its AppId as a
 * plain argument instead of from a member.
 */
package com.privovio.backend2

import com.privovio.backend2.notification.di.notificationServiceModule
import com.privovio.backend2.notification.service.NotificationWeb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get

class NotificationWebTest : LocalBackend(notificationServiceModule) {

    @Test
    fun `registers a member's push token and counts an arrival`() = call {
        val web = get<NotificationWeb>()
        reply("""{"IsSuccess":true}""")
        reply("""{"IsSuccess":true}""")

        assertEquals(true, web.addMemberToken(member, "push", 2).getOrThrow().isSuccess)
        // Once sentBody has read the registration, the next request off the server is the arrival
        // count.
        assertTrue(sentBody().contains(""""Guid":"guid-1","AuthToken":"token-1","Platform":2,"DeviceToken":"push""""))
        // The arguments 9, 7, "push", 1 and 2 come back in the body below as AppId, Sn,
        // DeviceToken, PushTargetType and Platform.
        assertEquals(true, web.addArriveCount(9, 7, "push", 1, 3, "t", "c", 2).getOrThrow().isSuccess)
        val arrived = server.takeRequest()
        assertEquals("/NotificationService/api/Notification/AddNotifiedArrivedCount", arrived.path)
        assertTrue(arrived.body.readUtf8().contains(""""Sn":7,"Platform":2,"DeviceToken":"push","AppId":9,"PushTargetType":1"""))
    }
}
