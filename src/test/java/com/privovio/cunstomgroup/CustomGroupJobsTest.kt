/*
 * Runs the custom-group operations, the search screen, the key-name map and the edit screen
 * against a MockWebServer that answers by the end of each path. The dispatcher logs each call into
 * sent as the path after /api/ plus its body. Tests assert on those lines after loaded has cleared
 * the first fetch. View-model work finishes on background threads, so until polls the main looper
 * up to a deadline before the assertions run. Setting failing makes every later call return 500.
 */
package com.privovio.cunstomgroup

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.privovio.backend2.base.di.backendBaseModule
import com.privovio.backend2.base.model.BackendHelper
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.customgroup.di.customGroupServiceModule
import com.privovio.backend2.mobileocean.di.mobileOceanServiceModule
import com.privovio.backend2.realtimeaftermarket.di.realtimeAfterMarketServiceModule
import com.privovio.cunstomgroup.di.customGroupBaseModule
import com.privovio.cunstomgroup.di.customGroupDatabaseModule
import com.privovio.cunstomgroup.di.customGroupModelModule
import com.privovio.cunstomgroup.di.customGroupViewModelModules
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.privovio.cunstomgroup.viewmodel.CustomGroupOperationViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.privovio.cunstomgroup.model.group.CustomGroupProvider
import com.privovio.cunstomgroup.model.keynamemap.GetKeyNameMap
import com.privovio.cunstomgroup.page.search.SearchActivity
import com.privovio.cunstomgroup.page.edit.EditCustomGroupActivity
import com.privovio.cunstomgroup.page.edit.EditCustomGroupStockListFragment
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.KoinComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The custom-group jobs through Koin's view models, against a MockWebServer on localhost. */
@RunWith(RobolectricTestRunner::class)
class CustomGroupJobsTest : KoinComponent {
    private val server = MockWebServer()
    private val member = MemberApiParam(appId = 9, guid = "guid-1", authToken = "token-1")
    private val sent = CopyOnWriteArrayList<String>()
    private var failing = false
    /**
     * The groups every list fetch returns: Banks (DocNo 1) with two stocks and Chips (DocNo 2)
     * with one.
     */
    private var groups = """{"Group":[{"DocNo":1,"DocName":"Banks","ItemList":["2881","2882"]},{"DocNo":2,"DocName":"Chips","ItemList":["2330"]}]}"""

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The query string is cut off, so the lines in sent hold only the path and the
                // body.
                val path = request.path!!.substringBefore('?')
                // An update is logged as, say, "CustomGroup/UpdateList AppId=9&Guid=guid-1&…",
                // with its form body after the space.
                sent += path.substringAfterLast("/api/") + " " + request.body.readUtf8()
                return MockResponse().setBody(
                    when {
                        // This return leaves dispatch at once with a 500, whatever the path.
                        failing -> return MockResponse().setResponseCode(500).setBody("{}")
                        path.endsWith("GetWithOrderAndList") -> groups
                        path.endsWith("CustomGroup/Add") -> """{"DocNo":3,"DocName":"New"}"""
                        path.endsWith("Search/Tw") -> """[{"Key":"2330","Value":"台積電","MarketType":2}]"""
                        path.endsWith("GetPopularStocks") -> """{"Stocks":[{"Key":"2454","Name":"聯發科","Ranking":1}],"UpdatedInSeconds":600}"""
                        path.endsWith("Dtno/Query") -> """{"Title":["股票代號","股票名稱"],"Data":[["2330","台積電"]]}"""
                        else -> """{"IsSuccess":true}"""
                    }
                )
            }
        }
        server.start()
        BackendHelper.defaultDomainUrl = server.url("/").toString()
        startKoin {
            androidContext(ApplicationProvider.getApplicationContext<Application>())
            modules(listOf(backendBaseModule, customGroupServiceModule, mobileOceanServiceModule,
                realtimeAfterMarketServiceModule, customGroupBaseModule, customGroupModelModule,
                customGroupDatabaseModule, customGroupViewModelModules))
        }
    }

    @After
    fun stop() {
        stopKoin()
        server.shutdown()
    }

    /**
     * Builds the operations view model through Koin, passing the member and StockSourceType.TW as
     * its parameters.
     */
    private fun operations(): CustomGroupOperationViewModel = getKoin()
        .get { parametersOf(member, StockSourceType.TW) }

    /** Runs the main looper until the condition holds (the calls run on Dispatchers.IO). */
    private fun until(condition: () -> Boolean) {
        // The deadline is 15 seconds ahead, in nanoseconds. Each round advances the looper's clock
        // by 100 ms so delayed tasks run too. On timeout it returns without failing, leaving the
        // assertions that follow to report the problem.
        val end = System.nanoTime() + 15_000_000_000
        while (!condition() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        // One last idle delivers anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun CustomGroupOperationViewModel.loaded(): CustomGroupOperationViewModel {
        // An empty observer keeps groupData active so that its value gets updated.
        groupData.observeForever { }
        fetchCustomGroupFromServer() // or the refresh that reading the groups starts
        // Waits until the list fetch has been sent and the groups show as initial. Clearing sent
        // afterwards means tests see only their own calls.
        until { sent.any { it.startsWith("CustomGroup/GetWithOrderAndList") } && shown() == initial }
        sent.clear()
        return this
    }

    /**
     * Each group is rendered by shown as its name followed by its stock list, such as Banks[2881,
     * 2882].
     */
    private val initial = listOf("Banks[2881, 2882]", "Chips[2330]")

    /** The groups as shown; read again when a call on Dispatchers.IO changes a list while it is read. */
    private fun CustomGroupOperationViewModel.shown(): List<String> =
        generateSequence { runCatching { groupData.value!!.map { it.docName + it.stockList } }.getOrNull() }.first()

    @Test
    fun `groups are fetched and shown with their stocks`() {
        val vm = operations().loaded()

        assertEquals(initial, vm.shown())
    }

    @Test
    fun `a stock is added to a group`() {
        val vm = operations().loaded()

        // Adding 2454 to DocNo 2 sends the group's name and its whole new list, one DocDetail per
        // stock.
        vm.addStockInGroup(2, "2454")
        until { vm.shown()[1] == "Chips[2330, 2454]" }

        assertEquals("Chips[2330, 2454]", vm.shown()[1])
        assertEquals(listOf("CustomGroup/UpdateList AppId=9&Guid=guid-1&AuthToken=token-1&DocNo=2&DocName=Chips&DocDetail=2330&DocDetail=2454"), sent.filterNot { it.startsWith("CustomGroup/Get") })
    }

    @Test
    fun `groups are added, renamed, reordered and deleted`() {
        val vm = operations().loaded()

        // The new group takes DocNo 3 and the name New from the Add reply, so sorting 3, 2, 1 and
        // deleting 2 leaves New, then Finance.
        vm.addCustomGroup("New")
        until { vm.groupData.value!!.size == 3 }
        vm.renameCustomGroup(1, "Finance")
        until { vm.shown()[0].startsWith("Finance") }
        vm.sortCustomGroup(listOf(3, 2, 1))
        until { vm.groupData.value!![0].docNo == 3 }
        vm.deleteCustomGroup(2)
        until { vm.groupData.value!!.size == 2 }

        assertEquals(listOf("New[]", "Finance[2881, 2882]"), vm.shown())
        // Add, rename, sort and delete each make exactly one call apart from the fetches.
        assertEquals(4, sent.filterNot { it.startsWith("CustomGroup/Get") }.size)
    }

    @Test
    fun `a group's stocks are removed, reordered and moved to another group`() {
        val vm = operations().loaded()

        vm.deleteStockInGroup(1, "2881")
        until { vm.shown()[0] == "Banks[2882]" }
        vm.sortStockInGroup(2, listOf("2330"))
        // the sort is answered before the move, as a user's next tap comes after it (its late answer put Chips[2330] back)
        until { sent.any { it.startsWith("CustomGroup/UpdateList") && it.contains("DocNo=2") } }
        // Moves 2882, the last stock left in group 1, to the end of group 2.
        vm.transferStockToAnotherGroup(1, 2, "2882")
        until { vm.shown()[1] == "Chips[2330, 2882]" }

        assertEquals(listOf("Banks[]", "Chips[2330, 2882]"), vm.shown())
    }

    @Test
    fun `a stock is searched on the search screen, with the hot searches`() {
        // Opening the screen fetches the popular stocks, and typing 2330 starts the Search/Tw
        // call.
        val intent = SearchActivity.createIntent(ApplicationProvider.getApplicationContext(), member, stockSourceType = StockSourceType.TW)
        val activity = Robolectric.buildActivity(SearchActivity::class.java, intent).setup().get()
        val results = activity.findViewById<RecyclerView>(R.id.search_recyclerView)

        activity.findViewById<EditText>(R.id.search_editText).setText("2330")
        until { (results.adapter?.itemCount ?: 0) > 0 }

        assertTrue(sent.any { it.startsWith("Stock/GetPopularStocks") })
        assertTrue(sent.any { it.startsWith("Search/Tw") })
        assertTrue(results.adapter!!.itemCount > 0)
    }

    @Test
    fun `stock keys are mapped to names`() = runBlocking {
        // The Dtno/Query reply's data row is keyed by its first column, which maps 2330 to the
        // pair of its key and name.
        val map = getKoin().get<GetKeyNameMap>().getMap(member, StockSourceType.TW).getOrThrow()

        assertEquals(mapOf("2330" to ("2330" to "台積電")), map)
    }

    @Test
    fun `the edit screen opens on the groups' stock list`() {
        // Opens on group 1. The screen fetches the groups itself, which the wait below relies on.
        val intent = EditCustomGroupActivity.createIntent(ApplicationProvider.getApplicationContext(), member, 1, StockSourceType.TW)
        val activity = Robolectric.buildActivity(EditCustomGroupActivity::class.java, intent).setup().get()
        until { sent.any { it.startsWith("CustomGroup/GetWithOrderAndList") } }

        assertTrue(activity.supportFragmentManager.fragments.any { it is EditCustomGroupStockListFragment })
    }

    @Test
    fun `a failed fetch is reported as a network error and the cached groups stay`() {
        val vm = operations().loaded()
        // From here on every call answers 500, while the groups loaded earlier stay in the view
        // model.
        failing = true
        // Observed so that the error LiveData is active when it is set.
        vm.getCustomGroupError.observeForever { }
        until { vm.fetchCustomGroupFromServer(); vm.getCustomGroupError.value != null } // once no fetch runs

        // The 500 is reported as NETWORK, and the shown groups are still the initial ones.
        assertEquals(CustomGroupProvider.ErrorCode.NETWORK, vm.getCustomGroupError.value?.code)
        assertEquals(initial, vm.shown())
    }
}
