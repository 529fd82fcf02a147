/*
 * Pins the shared rules by which backend2 web calls turn responses into Result values: an HTTP
 * error status becomes HttpException, an empty body becomes EmptyBodyException, and an error
 * detail in the body becomes ServerException with its code and message. It also shows that login
 * success follows ResponseCode, with 2 accepted by loginByFacebook and refused by loginByEmail,
 * and how DtnoData rows become JSON objects. Each test queues its replies in the order its calls
 * consume them.
 */
package com.privovio.backend2

import com.privovio.backend2.base.extension.toJsonArrayString
import com.privovio.backend2.base.model.exception.EmptyBodyException
import com.privovio.backend2.base.model.exception.ServerException
import com.privovio.backend2.base.model.response.dtno.DtnoData
import com.privovio.backend2.common.di.commonServiceModule
import com.privovio.backend2.common.service.CommonWeb
import com.privovio.backend2.notification.di.notificationServiceModule
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.backend2.trial.di.trialServiceModule
import com.privovio.backend2.trial.service.TrialWeb
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.get
import retrofit2.HttpException

class Backend2RulesTest : LocalBackend(commonServiceModule, notificationServiceModule, trialServiceModule) {

    @Test
    fun `an error status, an empty body and an error detail each fail with their exception`() = call {
        val web = get<TrialWeb>()
        reply("", code = 500)
        // A 204 with no body gives the second call its empty-body failure.
        server.enqueue(MockResponse().setResponseCode(204))
        // This reply uses lowercase keys, and the third call must still turn its error object into
        // a ServerException with code 403.
        reply("""{"quota":null,"error":{"code":403,"message":"no quota"}}""")

        assertEquals(500, (web.getQuotaTime(member, "k").exceptionOrNull() as HttpException).code())
        assertTrue(web.getQuotaTime(member, "k").exceptionOrNull() is EmptyBodyException)
        val refused = web.getQuotaTime(member, "k").exceptionOrNull() as ServerException
        assertEquals(403, refused.code)
        assertEquals("no quota", refused.message)
    }

    @Test
    fun `an error detail without code or message gives -1 and an empty message`() = call {
        // An empty Error object still fails the call; the absent code and message fall back to -1
        // and an empty string.
        reply("""{"IsSuccess":false,"Error":{}}""")

        val refused = get<NotificationWeb>().changeIsNeedPush(member, false).exceptionOrNull() as ServerException
        assertEquals(-1, refused.code)
        assertEquals("", refused.message)
    }

    @Test
    fun `login success follows the response code, and 2 passes for Facebook only`() = call {
        val web = get<CommonWeb>()
        // Both replies carry ResponseCode 2; only the email login turns it into a failure, with
        // ResponseMsg as the message.
        reply("""{"ResponseCode":2,"ResponseMsg":"bound"}""")
        reply("""{"ResponseCode":2,"ResponseMsg":"wrong password"}""")

        assertEquals(2, web.loginByFacebook(9, "fb", "push", 2).getOrThrow().responseCode)
        val refused = web.loginByEmail(9, "a@b.c", "x", "push", 2).exceptionOrNull() as ServerException
        assertEquals(2, refused.code)
        assertEquals("wrong password", refused.message)
    }

    @Test
    fun `dtno rows become JSON objects keyed by the column titles`() {
        // The null row is dropped and the short row keeps only the titles it has values for, so
        // three rows become two objects and the second has one key.
        val dtno = DtnoData(listOf("代號", "名稱"), listOf(listOf("MSFT", "微軟"), null, listOf("AAPL")))
        assertEquals("""[{"代號":"MSFT","名稱":"微軟"},{"代號":"AAPL"}]""", dtno.toJsonArrayString())
    }
}
