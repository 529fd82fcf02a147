/*
 * Runs each backend library service once against a MockWebServer and checks both the parsed result
 * and what the request carried. Every test first calls configure(), which queues the reply body
 * and points the shared BackendService setting at the server with app 20 and member g1/t1. fetch()
 * then starts the service and waits on the main looper for its callback. takeRequest() reads back
 * the single recorded request. Because the setting is one shared instance, each test re-applies it
 * instead of relying on an earlier test.
 */
package com.privovio.kotlinbackendlib

import com.example.kotlinbackendlib.OkHttpService.GetDtNOLevelService
import com.privovio.kotlinbackendlib.Enum.Relation
import com.privovio.kotlinbackendlib.LongPolling.GetNewTickInfoLongPolling
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetRankingParam
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.GetRankingService
import com.privovio.kotlinbackendlib.OkHttpService.CMTalkService.GetStickersService
import com.privovio.kotlinbackendlib.OkHttpService.CMTalkService.PostMessageService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.GetCustomGroupService
import com.privovio.kotlinbackendlib.OkHttpService.MobileService.LoginService
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMemberClubsParam
import com.privovio.kotlinbackendlib.OkHttpService.OceanService.GetMemberClubsService
import com.privovio.kotlinbackendlib.OkHttpService.VoiceService.GetVoiceService
import com.privovio.kotlinbackendlib.Variable.TickInfo
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.TimeUnit

/** One test a job of the library, each through its real service against a local server. */
@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {
    /**
     * The rule starts a fresh server for each test and shuts it down afterwards, so each test sees
     * only its own queued bodies.
     */
    @get:Rule val server = MockWebServer()

    @Test
    fun `the setting gives every call its server, app and member, and logout clears the member`() {
        val setting = server.configure("""{"Stickers":[{"FolderIcon":"f"}]}""")
        assertEquals("f", GetStickersService().fetch(Unit).result.stickers!![0].FolderIcon)
        val url = server.takeRequest().requestUrl!!
        // Every call carries the member and the app from the setting as query parameters; appid is
        // 20 because configure sets AppId.Freeman.
        assertEquals(listOf("g1", "t1", "20"), listOf("guid", "authToken", "appid").map { url.queryParameter(it) })
        // logout() empties guid and authToken but leaves the app id as it was.
        setting.logout()
        assertEquals(listOf("", "", 20), listOf(setting.guid, setting.authToken, setting.appId.value))
    }

    @Test
    fun `login sends the account with the password's md5 and reads the member`() {
        server.configure("""{"Guid":"g2","AuthToken":"t2"}""")
        // The password goes out as Tools.Md5 of its text rather than as typed, which the assertion
        // below checks.
        val login = LoginService().fetch(LoginService.LoginParam().apply { account = "a"; password = "p" }).result
        assertEquals("g2" to "t2", login.guid to login.authToken)
        val url = server.takeRequest().requestUrl!!
        assertEquals("a" to Tools.Md5("p"), url.queryParameter("account") to url.queryParameter("password"))
    }

    @Test
    fun `a DTNO table comes back as rows`() {
        server.configure("""{"Data":[["2330","5"]]}""")
        // Data is a list of string rows, so [0][1] is the second column of the first row.
        assertEquals("5", GetDtNOLevelService().fetch(GetDtNOLevelService.GetDtNOParam()).result.Data[0][1])
        // A GetDtNOParam built with no arguments sends this dtNo.
        assertEquals("4080567", server.takeRequest().requestUrl!!.queryParameter("dtNo"))
    }

    @Test
    fun `a member's clubs come from the Ocean service`() {
        server.configure("""{"Clubs":[{"ChannelId":7,"ChannelName":"c"}]}""")
        // The clubs request goes out as a form body in which the member channel id and the
        // setting's guid both appear.
        val clubs = GetMemberClubsService().fetch(GetMemberClubsParam(3, 1, Relation.AllClub)).result.clubs!!
        assertEquals(7L to "c", clubs[0].channelId to clubs[0].channekName)
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, "MemberChannelId=3" in body && "guid=g1" in body)
    }

    @Test
    fun `the guess-bull-or-bear ranking is read for a stock`() {
        // The ranking service reads a bare JSON array, so two empty objects give two entries.
        server.configure("[{},{}]")
        assertEquals(2, GetRankingService().fetch(GetRankingParam("2330", 10)).result.size)
        val request = server.takeRequest()
        // CommKey travels in the POST body, not in the URL.
        assertTrue(request.path!!.endsWith("GuessBullBear/GetRanking") && "CommKey=2330" in request.body.readUtf8())
    }

    @Test
    fun `a chat message is posted to its room`() {
        server.configure("""{"IsSuccess":true}""")
        // The message is sent as form fields: roomId, message and action=PostMessage.
        assertTrue(PostMessageService().fetch(PostMessageService.PostMessageParam().apply { roomId = 9; message = "hi" }).result.isSuccess)
        val body = server.takeRequest().body.readUtf8()
        assertTrue(body, "roomId=9" in body && "message=hi" in body && "action=PostMessage" in body)
    }

    @Test
    fun `the member's custom groups are listed`() {
        server.configure("""{"Group":[{"DocNo":1,"DocName":"自選"}]}""")
        assertEquals("自選", GetCustomGroupService().fetch(Unit).result.customGroupList[0].customGroupName)
        // Custom groups are asked for with action=getcustomgroup in the query string.
        assertTrue(server.takeRequest().path!!.contains("action=getcustomgroup"))
    }

    @Test
    fun `speech is asked of the voice server the setting names`() {
        // The voice service uses setting.voiceUrl rather than serverUrl, so pointing voiceUrl at
        // /speech on this server is what routes the call here.
        server.configure("""{"Data":[["v"]]}""").voiceUrl = server.url("/speech").toString()
        assertEquals("v", GetVoiceService().fetch(GetVoiceService.GetVoiceParam()).result.Data[0][0])
        assertEquals("/speech", server.takeRequest().path)
    }

    @Test
    fun `tick polling hands on the ticks and asks again with their status codes`() {
        // Status code 104 for TWA00 is the value the next poll must send back.
        server.configure("""{"TickInfoSet":[{"Commkey":"TWA00","StatusCode":104,"DealPrice":1.5}]}""")
        val polling = GetNewTickInfoLongPolling()
        // The tick listener is an Outcome too, so await() works for polling just as it does for
        // services.
        val outcome = Outcome<ArrayList<TickInfo>>().also { polling.setOnNewTick(it) }
        polling.startPolling(arrayListOf("TWA00"))
        assertEquals(1.5, outcome.await().result[0].dealPrice)
        // The first poll sends statusCodes 0, since it has no code yet.
        assertEquals("0", server.takeRequest().requestUrl!!.queryParameter("statusCodes"))
        // The loop asks again by itself after handing on the ticks, now echoing 104; the 5 s
        // timeout gives it time to do so.
        assertEquals("104", server.takeRequest(5, TimeUnit.SECONDS)!!.requestUrl!!.queryParameter("statusCodes"))
        // Stops the loop so it does not keep polling the server after the test ends.
        polling.cancelLongPolling()
    }
}
