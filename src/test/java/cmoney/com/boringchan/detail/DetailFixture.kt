/*
 * Sets up and tears down what each stock-detail test needs. It starts StandInServer with the app's
 * hosts pointed at it, initialises Firebase, and registers and logs in a member. It then loads the
 * post-login data and opens FragmentBaseActivity. start must run before open, and stop ends the
 * activity, the server, Koin and the Firebase apps so the next test begins fresh. waitFor, settle
 * and tap wrap Robolectric's looper, so every interaction runs the work it posted before the test
 * goes on.
 */
package cmoney.com.boringchan.detail

import cmoney.com.boringchan.logInThroughServer
import cmoney.com.boringchan.runLooperUntil
import cmoney.com.boringchan.settleLooper
import android.liqi.com.library.finance.model.Symbol
import android.liqi.com.library.finance.service.SymbolService
import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import cmoney.com.boringchan.App
import cmoney.com.boringchan.R
import cmoney.com.boringchan.model.BoringChanSymbol
import cmoney.com.boringchan.network.BoringChanService
import cmoney.com.boringchan.start.StandInHosts
import cmoney.com.boringchan.utility.SharedPreferenceManager
import cmoney.com.boringchan.view.group_stocks.new_.FragmentBaseActivity
import cmoney.com.boringchan.view.stock_detail.editImage.ImageEditorFragment
import com.mdbs.marbo.MarboView
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import org.junit.Assert.assertTrue
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.Member
import server.Members
import server.StandInData
import server.StandInServer

/**
 * The stock-detail jobs' start: the stand-in server, the app's hosts at it, a member logged in through
 * the server's login call (saved as CustomDealLoginSuccess saves it) and FragmentBaseActivity opened
 * with the extras SearchActivity's result gives it.
 */
class DetailFixture {
    /**
     * A getter, so the context is fetched from ApplicationProvider on each use.
     */
    val app: App get() = ApplicationProvider.getApplicationContext()
    val server = StandInServer()
    lateinit var member: Member
    /**
     * Holds only the latest opened activity; stop takes that one through pause, stop and destroy.
     */
    private var controller: ActivityController<FragmentBaseActivity>? = null

    fun start() {
        // server.start() returns what StandInHosts.point aims the app's hosts at, so the server
        // must start before any network call.
        StandInHosts.point(app, server.start())
        // Runs FirebaseInitProvider so a Firebase app exists before the login and the loads run;
        // stop deletes those apps again.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        // The server keeps the password as its md5, while the login below sends the plain form.
        member = synchronized(server.members) { server.members.add("detail@example.com", Members.md5("secret1"), "email") }
        logInThroughServer(app, "detail@example.com", "secret1", 10)
        // The post-login load, as CustomDealLoginSuccess starts it (groups, monitors, symbols)
        var loaded = false
        // take(1) with both callbacks setting loaded means an error also ends the wait, and start
        // carries on with whatever did load.
        BoringChanService.getInstance().loadInitData().take(1).subscribe({ loaded = true }, { loaded = true })
        waitFor { loaded }
        // That load is to fill SymbolService with the app's named BoringChanSymbols; until
        // it does, they are registered here as it would.
        if (SymbolService.getSymbol("2330")?.name == null) SymbolService.initSymbols(ArrayList<Symbol>(
            StandInData.stocks.map { s -> BoringChanSymbol(s.code).apply { name = s.name } }))
    }

    /**
     * A null list passes null to getIntent, so the page has no list to step through.
     */
    fun open(id: String, list: List<String>? = null): FragmentBaseActivity =
        open(FragmentBaseActivity.getIntent(app, id, list?.let { ArrayList(it) }))

    fun open(intent: Intent): FragmentBaseActivity =
        Robolectric.buildActivity(FragmentBaseActivity::class.java, intent).setup().also { controller = it }.get()
            .also { settle() }

    fun stop() {
        // runCatching keeps an activity teardown failure from skipping the server, Koin and
        // Firebase cleanup below.
        runCatching { controller?.pause()?.stop()?.destroy() }
        server.stop()
        stopKoin()
        // Deleting the Firebase apps lets the next test's start initialise them again.
        FirebaseApp.getApps(app).forEach { it.delete() }
    }

    /** The main looper and the background threads run until [done] (at most [seconds]). */
    fun waitFor(seconds: Int = 10, done: () -> Boolean) = runLooperUntil(seconds, done)

    fun settle() = settleLooper()

    fun tap(view: View?) {
        // A radio button's tap is heard by its group's checked-change listener, not a click listener
        assertTrue("tapped a view nothing listens to", view!!.performClick() || view is CompoundButton)
        settle()
    }

    /** The page of [id], with the drawing editor of its K-line open (the storage permission allowed). */
    fun openDrawingEditor(id: String): FragmentBaseActivity {
        // The permission is granted before the page opens, so the editor opens without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = open(id, listOf(id))
        // The draw link is tapped only once the chart has data. The wait that follows ends when
        // the editor fragment is attached under its tag.
        waitFor { MarboView.GetSingleton()?.chartData?.isNotEmpty() == true }
        tap(page.findViewById<TextView>(R.id.go_to_draw_textView))
        waitFor { page.supportFragmentManager.findFragmentByTag("SearchImageEditor") is ImageEditorFragment }
        settle()
        return page
    }

    /** Saves the drawing as [name] through the save dialog and waits until it is kept for [id]; the dialog. */
    fun saveDrawing(page: FragmentBaseActivity, id: String, name: String): Dialog {
        // The count before saving lets the wait end on exactly one new entry, even after earlier
        // saves in the same test.
        val kept = SharedPreferenceManager.instance.getTypedUriByStockId(stockId = id).size
        tap(page.findViewById<TextView>(R.id.save_edit_textView))
        // The latest dialog is the save dialog that the tap just opened.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.on_save_filename_editText).setText(name)
        tap(dialog.findViewById<TextView>(R.id.on_save_confirm_textView))
        waitFor { SharedPreferenceManager.instance.getTypedUriByStockId(stockId = id).size == kept + 1 }
        return dialog
    }
}
