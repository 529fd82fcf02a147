/*
 * Runs each job of the client library through its public services against LocalServer's
 * MockWebServer, with replies queued in the order the service sends its requests. Each test reads
 * the parsed result with value() or blockingFirst() and checks the sent form or query through
 * sent(). The jobs covered are failure reporting, login with profile loading, DTNO table rows,
 * single-stock polling, the light signal, custom groups, likes, chat, live rooms, trials and
 * notes.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.LoginState
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import android.liqi.com.library.cmoney.client.service.noteservice.NoteService
import android.liqi.com.library.cmoney.client.service.requests.LoginType
import android.liqi.com.library.cmoney.client.service.requests.PostMessageType
import android.liqi.com.library.extension.md5
import com.github.kittinunf.result.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit

/** One test per job of the client library, through its services against the local server. */
@RunWith(RobolectricTestRunner::class)
class ServiceJobsTest : LocalServer() {

    @Test
    fun `a failed request is reported on apiFailSubject with its path`() {
        val fails = APIClientManager.sharedManager.apiFailSubject.test()
        reply("down", 500)

        // The 500 status comes back as a Result.Failure value, not as an error on the stream.
        val result = MobileService.getInstance().getIsInstraday().blockingFirst()

        assertTrue(result is Result.Failure)
        // The reported path is the encoded path of the one request the server took.
        assertEquals(server.takeRequest().requestUrl!!.encodedPath, fails.values().single().path)
        assertEquals(500, fails.values().single().fuelError.response.statusCode)
    }

    @Test
    fun `login keeps the session and loads the member profile`() {
        // Replies are served in order: the login answer, then the member profile, then an empty
        // body for any further request.
        reply("""{"Guid":"g1","AuthToken":"t1","ResponseCode":1}""")
        reply("""{"ImagePath":"http://img/a.png","NickName":"Ann","Email":"a@b.c","ChannelId":3,"ChannelImage":"",
                 "FBImage":"","HasBindedFb":false,"IsUseFbImage":false,"RegisterTime":1}""")
        reply("{}")
        val profile = UserService.instance.userSubject.test()

        val state = UserService.instance.login(LoginType.NormalLogin("a@b.c", "pw")).value()

        assertEquals(LoginState.SUCCESS, state)
        // The password is sent as its md5 hash.
        assertTrue(sent().contains("Password=${"pw".md5()}"))
        assertEquals("g1", UserService.instance.guid)
        assertEquals(CurrentLoginStatus.LOGIN, UserService.instance.currentLoginStatus.value)
        // The profile may arrive after the login result, so the test waits for one emission.
        profile.awaitCount(1)
        // The profile's http image path is read back as https.
        assertEquals("https://img/a.png", profile.values().single().avatarPath)
    }

    @Test
    fun `a DTNO table becomes rows, skipping short ones`() {
        // The first row has 11 cells and the second only 2. Only the long row becomes a result,
        // even though some of its cells are not numbers.
        reply("""{"Data":[["20240131","1.5","2","3","4","5","x","7","8","","y"],["20240201","1"]]}""")

        val rows = MobileService.getInstance().getDtNo5212852("2330").value()

        // The first cell is parsed as a yyyyMMdd date.
        assertEquals(SimpleDateFormat("yyyyMMdd").parse("20240131"), rows.single().date)
        assertEquals(1.5, rows.single().column1, 0.0)
        assertTrue(sent().contains("AssignID=2330"))
    }

    @Test
    fun `polling one stock emits its detail and stops once the market is closed`() {
        // IsCloseMarket true marks this answer as the last poll.
        reply("""{"Commkey":"2330","IsCloseMarket":true,"StatusCode":5,"MarketTime":1700000000,"ChartData":[]}""")
        val details = StockDetailService.instance.instantDataChannel.test()

        StockDetailService.instance.connectChannel("2330")

        details.awaitCount(1)
        assertEquals(5, details.values().single().statusCode)
        assertTrue(sent().contains("commkey=2330"))
        // No further request within 300 ms shows that polling stopped after the closed-market
        // answer, because sent() has already taken the first request.
        assertEquals(null, server.takeRequest(300, TimeUnit.MILLISECONDS))
        // Disconnects the shared StockDetailService instance before the next test.
        StockDetailService.instance.disconnectChannel()
    }

    @Test
    fun `the light signal is read from the first row`() {
        // Of the two rows only the first is read, and its two cells give light and message.
        reply("""{"Rows":[["2","hold"],["1","buy"]]}""")

        val signal = AppService.getInstance().getLightSignal("g", "t").blockingFirst()

        assertEquals("2", signal.light)
        assertEquals("hold", signal.message)
    }

    @Test
    fun `a new custom group keeps its number and name and starts empty`() {
        // The reply lists an item, yet the new group starts with an empty item list.
        reply("""{"DocNo":7,"DocName":"mine","ItemList":["2330"]}""")

        val group = MobileService.getInstance().addingCustomGroup("mine").value()

        assertEquals(7, group.docNo)
        assertEquals("mine", group.docName)
        assertTrue(group.itemList.isEmpty())
    }

    @Test
    fun `liking an article reports its success flag`() {
        reply("""{"IsSuccess":true}""")

        assertTrue(MobileService.getInstance().likeArticle(11, "g", "t").value())
        // This only checks that the article id 11 appears somewhere in the form or query.
        assertTrue(sent().contains("11"))
    }

    @Test
    fun `a chat text message is posted to its room`() {
        reply("""{"ResponseCode":1}""")

        assertTrue(CMTalkService.instance.postMessage(5, PostMessageType.Text("hi"), "g").value())
        assertTrue(sent().contains("Message=hi"))
    }

    @Test
    fun `live rooms are listed`() {
        reply("""{"Rooms":[{"Id":3,"Title":"live"}],"ResponseCode":1}""")

        val rooms = MediaService.instance.getLivIngRooms("g").value()

        assertEquals(listOf(3), rooms.map { it.id })
    }

    @Test
    fun `using a trial reports whether trial access was granted`() {
        // The key is read in lower camel case, unlike the other replies.
        reply("""{"hasTrialAuth":true}""")

        assertTrue(TrialService.useTrial("key").value())
        assertTrue(sent().contains("Key=key"))
    }

    @Test
    fun `notes are fetched by tags`() {
        reply("""{"Notes":[{"NoteId":4,"Title":"n","Image":"","CreateTime":1,"CoAuthorName":"c"}]}""")

        val notes = NoteService.instance.getNotesByTags(listOf(1L), 0, 10, "g", "t").value()

        assertEquals(4, notes.single().id)
        // TagIds is sent as a JSON array inside the request body.
        assertTrue(sent().contains("\"TagIds\":[1]"))
    }
}
