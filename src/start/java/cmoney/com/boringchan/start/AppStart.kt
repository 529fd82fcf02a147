// The app's start, not a test: Robolectric is the phone. It starts the stand-in server,
// points the app's and its libraries' hosts at it, launches LaunchActivity as the launcher does
// and does the user's steps (-Dsteps=FILE) on the screen that is showing. README: "Start the app".
package cmoney.com.boringchan.start

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.webkit.WebView
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import androidx.test.core.app.ApplicationProvider
import cmoney.com.boringchan.App
import cmoney.com.boringchan.service.BoringChanMessagingService
import cmoney.com.boringchan.utils.Enums
import cmoney.com.boringchan.view.launch.LaunchActivity
import com.facebook.login.StandInFacebookSignIn
import com.google.firebase.dynamiclinks.StandInDynamicLinks
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import java.time.Duration
import java.util.TimeZone

/**
 * The qualifiers give a 360 by 640 dp screen at xhdpi, a density of 2, which is 720 by 1280
 * pixels. NATIVE graphics makes views really draw, which shot needs.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /** An activity this start opened, the intent it came with and the request code it owes a result to. */
    private class Screen(val controller: ActivityController<out Activity>, val intent: Intent, val requestCode: Int) {
        val activity: Activity get() = controller.get()
    }

    private val app get() = ApplicationProvider.getApplicationContext<App>()
    private val server = StandInServer()
    /**
     * The back stack as this class tracks it, bottom first, so the last entry is the top activity
     * that steps act on.
     */
    private val screens = ArrayList<Screen>()
    private var base = ""
    /**
     * Counts of the logs and toasts already printed, so settle prints only what is new since the
     * step before.
     */
    private var logsShown = 0
    private var toastsShown = 0
    private lateinit var messaging: BoringChanMessagingService
    /**
     * Keys of tag plus message, so a warning repeated during the run prints only once.
     */
    private val logsSeen = HashSet<String>()
    private val root = File(System.getProperty("start.root") ?: ".")
    /** The sign-in that the Facebook SDK's LoginManager opened, which a `facebook USER_ID` step answers. */
    private var facebookRequest: Intent? = null

    @After
    fun stop() {
        // Closed newest first, as a stack unwinds. runCatching lets the others still close when
        // one teardown throws.
        screens.asReversed().forEach { runCatching { it.controller.pause().stop().destroy() } }
        server.stop()
        StandInHosts.reset(app)
    }

    @Test
    fun start() {
        val name = System.getProperty("steps") ?: error("name the steps file: -Dsteps=FILE")
        val lines = file(name).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
        // Setup is only the leading run of extra, data, config and token-life lines. takeWhile
        // stops at the first other line, so any such line later in the file goes to step and fails
        // as an unknown step.
        val launch = lines.takeWhile { line -> listOf("extra ", "data ", "config ", "token-life ").any { line.startsWith(it) } }

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Taipei"))   // the phone's time zone: the app's market
        // Port 0 lets the system pick a free port. The returned base URL is what every host is
        // pointed at.
        base = server.start(0)
        pointAtServer()
        StandInHosts.startProviders(app)
        // FCM hands the app its token on a first start
        messaging = Robolectric.setupService(BoringChanMessagingService::class.java)
        messaging.onNewToken(StandInHosts.PUSH_TOKEN)

        // Built before the setup lines are read, so their extras and data land on the launch
        // intent.
        val intent = launcher()
        val published = HashMap<String, String>()
        launch.forEach { line ->
            val (word, key, value) = (line.split(Regex("\\s+"), 3) + "").take(3)
            // extra lines match no word branch and fall through to the key and value tests. "extra
            // count int:3" puts the Int 3, and the shortcut key takes an Enums.ShortCutDestination
            // name, where an unknown name throws.
            when {
                word == "config" -> published[key] = value      // published as the Firebase console would
                // Seconds to milliseconds: "token-life 60" sets 60000.
                word == "token-life" -> server.members.tokenLife = key.toLong() * 1000
                // a dynamic link's URI, opened as a tap on it would: Play services keeps it until the app reads it
                word == "data" -> intent.setData(Uri.parse(key)).also { StandInDynamicLinks.open(it.data!!) }
                key == "BundleKey:ShortCut" -> intent.putExtra(key, Enums.ShortCutDestination.valueOf(value))
                value.startsWith("int:") -> intent.putExtra(key, value.removePrefix("int:").toInt())
                else -> intent.putExtra(key, value)                  // push payloads are strings
            }
        }
        // Published once, with every config line gathered, before the launch activity opens.
        FirebaseRemoteConfig.getInstance().publish(published)
        println("start: stand-in server at $base; ${intent.toUri(0)}")
        open(intent, -1)
        settle()

        var failed = 0
        for (line in lines.drop(launch.size)) {
            println("> $line")
            try {
                step(line)
                // Each step is followed by settle, so the next step sees the screen the last one
                // led to, with its logs and toasts already printed.
                settle()
            } catch (e: Throwable) {
                failed++
                println("  error in '$line':")
                e.printStackTrace(System.out)
            }
        }
        // Every step is tried; a failed one is printed with its stack and the run carries on.
        assertEquals("steps that failed", 0, failed)
    }

    private fun launcher() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setClass(app, LaunchActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    /** Every host setting the app and its libraries read, at the stand-in server (before any call). */
    private fun pointAtServer() {
        StandInHosts.point(app, base)
        StandInHosts.standInPushToken()
        // Any call to another host is printed (the JDK and OkHttp ask the default ProxySelector per connection).
        val direct = ProxySelector.getDefault()
        val outside = HashSet<String>()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                val local = runCatching { InetAddress.getByName(uri.host).isLoopbackAddress }.getOrDefault(false)
                if (!local && outside.add(uri.host)) println("  !! call to an outside host: $uri")
                return direct?.select(uri) ?: listOf(Proxy.NO_PROXY)
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, e: IOException) = Unit
        })
    }

    private fun step(line: String) {
        // Split into at most three words, so "type email a b" types "a b" into email. arg is
        // everything after the first space.
        val words = line.split(Regex("\\s+"), 3)
        val arg = line.substringAfter(' ', "").trim()
        when (words[0]) {
            "tap" -> tap(arg)
            "type" -> {
                val field = find(words[1]) as? EditText ?: error("no field ${words[1]}")
                // Focus comes first, so the field's focus listeners run as they would when a user
                // starts typing.
                field.requestFocus()
                field.setText(words.getOrElse(2) { "" })
                println("  typed into ${describe(field)}")
            }
            // The code that the server sent PHONE by SMS, typed into the field ID as the phone's SMS autofill would
            "sms" -> step("type ${words[1]} ${server.verifyCodeOf(words[2]) ?: error("no SMS was sent to ${words[2]}")}")
            // The user allows a permission, as the system's dialog would let them
            "allow" -> shadowOf(app).grantPermissions(arg).also { println("  allowed $arg") }
            "back" -> {
                println("  back on ${top().javaClass.name}")
                // The finish this causes is picked up by sync in the next settle, which closes the
                // activity and resumes the one below.
                top().onBackPressed()
            }
            // A view (by id) brought on screen inside its scroll view, as a finger would scroll to it
            "scroll" -> if (words.size == 2) {
                // Filters on isShown alone, unlike find, so a view scrolled out of sight can still
                // be found and brought in.
                val view = roots().flatMap { root -> shown(root) { it.isShown } }.firstOrNull { idName(it) == words[1] } ?: error("nothing is '${words[1]}'")
                view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
                println("  scrolled to ${describe(view)}")
            } else if (words.size == 1) {
                // The next page of the ViewPager on screen, as a swipe would
                val pager = roots().flatMap { shown(it) }.filterIsInstance<ViewPager>().firstOrNull() ?: error("no pager is shown")
                pager.setCurrentItem(pager.currentItem + 1, true)
                println("  paged ${describe(pager)} to ${pager.currentItem}")
            } else {
                val position = words[2].toInt()
                // RecyclerView and AbsListView are tested before ViewGroup, because both are
                // ViewGroups. For a plain ViewGroup, a position past its children has no child and
                // the step fails.
                when (val list = find(words[1])) {
                    is RecyclerView -> list.scrollToPosition(position)
                    is AbsListView -> list.setSelection(position)
                    // A row of views in a scroll view: the scroll view brings that child on screen
                    is ViewGroup -> list.getChildAt(position).let { it.requestRectangleOnScreen(Rect(0, 0, it.width, it.height), true) }
                    else -> error("${words[1]} is not a list")
                }
                println("  scrolled ${words[1]} to $position")
            }
            // A finger drawn on the view from (X1, Y1) to (X2, Y2), in the view's pixels; with `hold` it is
            // held down past the long-press time, then moves through the window with the looper running
            "drag" -> {
                val view = find(words[1]) ?: error("nothing shown is '${words[1]}'")
                val numbers = words[2].split(Regex("\\s+"))
                // Fewer than four numbers throws. "drag knob 0 0 100 0 hold" gives the four
                // coordinates plus hold.
                val (x1, y1, x2, y2) = numbers.take(4).map { it.toFloat() }
                val hold = numbers.getOrNull(4) == "hold"
                // With hold, events go to the root view, so the view's window position is added to
                // the given coordinates. Without hold, events go to the view itself and the offset
                // stays 0.
                val at = IntArray(2).also { if (hold) view.getLocationInWindow(it) }
                val time = SystemClock.uptimeMillis()
                (0..10).forEach { i ->
                    val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
                    (if (hold) view.rootView else view).dispatchTouchEvent(MotionEvent.obtain(
                        time, if (hold) SystemClock.uptimeMillis() else time + i * 20, action,
                        at[0] + x1 + (x2 - x1) * i / 10, at[1] + y1 + (y2 - y1) * i / 10, 0
                    ))
                    // Eleven events are sent: down at i 0, up at 10, and moves in between, each a
                    // tenth further along, so from x 0 to 100, i 3 is at 30. Without hold no time
                    // passes and only the event times step by 20 ms. With hold, real and looper
                    // time run, first past the long-press timeout.
                    if (hold) run(if (i == 0) ViewConfiguration.getLongPressTimeout() + 100L else 50)
                }
                println("  dragged on ${describe(view)} from ($x1, $y1) to ($x2, $y2)" + if (hold) ", held first" else "")
            }
            "wait" -> {
                // Seconds, with fractions allowed: "wait 1.5" runs the app for 1500 ms in rounds
                // of 50 ms.
                val end = SystemClock.uptimeMillis() + (words[1].toDouble() * 1000).toLong()
                while (SystemClock.uptimeMillis() < end) run(50)
                println("  waited ${words[1]} s")
            }
            // Facebook's sign-in page (stubs' stand-in) signs the user in as that Facebook user
            "facebook" -> {
                val request = facebookRequest ?: error("no Facebook sign-in is open")
                facebookRequest = null
                // Delivered to the top activity as its onActivityResult for the request that was
                // held back.
                shadowOf(top()).receiveResult(request, Activity.RESULT_OK, StandInFacebookSignIn.answer(request, arg))
                println("  signed in at Facebook as $arg")
            }
            // The launcher again: every open activity closes, the saved account and settings stay
            "launch" -> {
                // Every screen finishes and sync closes them all before the launcher intent opens
                // a fresh LaunchActivity. The app's saved data stays because the process lives on.
                screens.forEach { it.activity.finish() }
                sync()
                open(launcher(), -1)
            }
            // FCM hands the messaging service a message with that data
            "push" -> {
                // Words of KEY=VALUE. A word without = maps to itself, because substringBefore and
                // substringAfter both return the whole word, so "flag" gives flag to flag.
                val data = arg.split(Regex("\\s+")).associate { it.substringBefore('=') to it.substringAfter('=') }
                messaging.onMessageReceived(RemoteMessage.Builder("stand-in@fcm.googleapis.com").setData(data).build())
                println("  pushed $data")
            }
            // A tap on the last notification posted: its pending intent opens as the system would
            "notification" -> {
                val manager = app.getSystemService(NotificationManager::class.java)
                val posted = shadowOf(manager).allNotifications.lastOrNull() ?: error("no notification is posted")
                println("  tapped the notification \"${posted.extras.getCharSequence(Notification.EXTRA_TITLE)}\"")
                // The activity this starts is opened by sync in the settle after this step.
                posted.contentIntent.send()
            }
            "show" -> show()
            "shot" -> shot(file(arg))
            else -> error("unknown step: $line")
        }
    }

    /** A finger on the view: the nearest clickable view around it, or its list's item. */
    private fun tap(target: String) {
        var view: View = find(target) ?: error("nothing shown is '$target'")
        // Climbs to the nearest clickable ancestor. If there is none, the climb ends at the
        // window's top view and that view is tapped.
        while (!view.isClickable) {
            val parent = view.parent as? View ?: break
            // Rows of an AdapterView take their clicks through the list, so the item click goes to
            // the list along with the row's position.
            if (parent is AdapterView<*>) {
                val position = parent.getPositionForView(view)
                println("  tapped item $position of ${describe(parent)}")
                parent.performItemClick(view, position, parent.getItemIdAtPosition(position))
                return
            }
            view = parent
        }
        println("  tapped ${describe(view)}")
        if (!view.performClick()) println("  (nothing listens to it)")
    }

    /** The first shown view whose id name, else text, else content description, is [target]. */
    private fun find(target: String): View? {
        val views = roots().flatMap { shown(it) }
        // Matched across all windows, topmost first, in this order: id name (with or without id/),
        // exact trimmed text, content description, then text containing the target. So "Log" finds
        // a "Login" button only when nothing matches "Log" earlier in that order.
        return views.firstOrNull { idName(it) == target.removePrefix("id/") }
            ?: views.firstOrNull { it is TextView && it.text.toString().trim() == target }
            ?: views.firstOrNull { it.contentDescription?.toString() == target }
            ?: views.firstOrNull { it is TextView && it.text.contains(target) }
    }

    /** The view and every view in it that [keep] keeps (by default: on screen); a left-out group's views are left out. */
    private fun shown(view: View, keep: (View) -> Boolean = { visible(it) }): List<View> =
        if (!keep(view)) emptyList()
        else listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { shown(g.getChildAt(it), keep) } } ?: emptyList())

    /**
     * isShown needs the view and all its ancestors visible and attached. getGlobalVisibleRect is
     * false when the view is clipped entirely off screen.
     */
    private fun visible(view: View) = view.isShown && view.getGlobalVisibleRect(Rect())

    /** The windows of the top activity (its own, then its dialogs and pop-ups), the topmost first. */
    private fun roots(): List<View> {
        val top = top()
        val global = WindowManagerGlobal.getInstance()
        // A window belongs to the top activity when it is that activity's decor view or when its
        // context unwraps to that activity, as for its dialogs and pop-ups.
        return global.viewRootNames.map { global.getRootView(it) }.filter {
            it === top.window.decorView || activityOf(it) === top
        }.asReversed()
    }

    private fun activityOf(view: View): Activity? {
        var context = view.context
        // Unwraps wrappers, such as a dialog's themed context, until an activity turns up. The
        // application context yields null.
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return context as? Activity
    }

    private fun show() {
        val top = top()
        println("  activity ${top.javaClass.name}")
        fun fragments(list: List<Fragment>, depth: Int) {
            // Only fragments that are added and whose view is visible are printed, each followed
            // by its child fragments one level deeper.
            list.filter { it.isAdded && it.view?.let(::visible) == true }.forEach {
                println("  " + "  ".repeat(depth) + "fragment ${it.javaClass.name}" + (it.tag?.let { t -> " ($t)" } ?: ""))
                fragments(it.childFragmentManager.fragments, depth + 1)
            }
        }
        (top as? FragmentActivity)?.let { fragments(it.supportFragmentManager.fragments, 1) }
        fun views(view: View, depth: Int) {
            // Robolectric's WebView measures 0 by 0 and draws nothing: a shown one prints the URL it last loaded
            val web = (view as? WebView)?.takeIf { it.isShown }
            // Hidden views are skipped along with their subtrees, except a shown WebView.
            if (!visible(view) && web == null) return
            println("  " + "  ".repeat(depth) + describe(view) + (web?.let { " " + shadowOf(it).lastLoadedUrl } ?: ""))
            (view as? ViewGroup)?.let { g -> (0 until g.childCount).forEach { views(g.getChildAt(it), depth + 1) } }
        }
        // Bottom window first, so the printout runs from the activity up to the dialogs over it.
        roots().asReversed().forEach { views(it, 1) }
    }

    private fun describe(view: View): String {
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"${it.toString().replace("\n", "\\n")}\"" } ?: ""
        return "${idName(view) ?: "-"} ${view.javaClass.simpleName}$text"
    }

    /**
     * Ids made at run time have no resource entry, so getResourceEntryName throws and runCatching
     * turns it into null, the same as NO_ID.
     */
    private fun idName(view: View): String? =
        if (view.id == View.NO_ID) null else runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull()

    /** A PNG of the top activity's window, with its dialogs drawn over it in the middle. */
    private fun shot(file: File) {
        val decor = top().window.decorView
        // Sized by the decor view. A decor not yet laid out has width 0, and createBitmap throws.
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        roots().asReversed().forEach {
            canvas.save()
            // Dialogs are centred: a 600 px wide dialog in a 720 px window shifts right by (720 -
            // 600) / 2 = 60.
            if (it !== decor) canvas.translate((decor.width - it.width) / 2f, (decor.height - it.height) / 2f)
            it.draw(canvas)
            canvas.restore()
        }
        file.absoluteFile.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  saved ${bitmap.width}x${bitmap.height} ${file.path}")
    }

    private fun top(): Activity = screens.lastOrNull()?.activity ?: error("no activity is open")

    /** The main looper and the background threads run for [millis] (looper time and real time alike). */
    private fun run(millis: Long) {
        // The sleep lets background threads work in real time. The looper is then advanced by the
        // same span, and sync opens or closes whatever the app asked for meanwhile.
        Thread.sleep(millis)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        sync()
    }

    private fun settle() {
        // Ten rounds of 20 ms, so each settle runs 200 ms of real and looper time.
        repeat(10) { run(20) }
        // The app's warnings and errors, each message once
        ShadowLog.getLogs().drop(logsShown).filter { it.type >= Log.WARN && logsSeen.add(it.tag + it.msg) }.forEach {
            // Log types run from VERBOSE 2 to ASSERT 7, so type minus 2 indexes the letters: WARN
            // 5 gives W.
            println("  log ${"VDIWEA"[it.type - 2]}/${it.tag}: ${it.msg}")
            it.throwable?.printStackTrace(System.out)
        }
        logsShown = ShadowLog.getLogs().size
        // The toasts shown since the step before
        val toasts = shadowOf(app).shownToasts
        toasts.drop(toastsShown).forEach { toast ->
            val text = ShadowToast::class.java.getDeclaredField("text").apply { isAccessible = true }.get(Shadow.extract(toast))
            println("  toast \"$text\"")
        }
        toastsShown = toasts.size
    }

    /** As the system would: opens the activities the app started, closes the finished ones. */
    private fun sync() {
        while (true) {
            // Drains every activity start the app made since the last call.
            val intent = shadowOf(app).nextStartedActivity ?: break
            // Robolectric logs each start twice, in order: the intent, and it with its request code
            val forResult = screens.lastOrNull()?.let { shadowOf(it.activity).nextStartedActivityForResult }
            // Facebook's sign-in activity is not opened. The intent is held until a facebook step
            // answers it.
            if (intent.component?.className == "com.facebook.FacebookActivity") {
                facebookRequest = intent
                println("  Facebook's sign-in page is open (a facebook USER_ID step answers it)")
                continue
            }
            // A start that asked for no result opens with -1, so nothing goes back when it closes.
            open(intent, forResult?.requestCode ?: -1)
        }
        // Any finishing screen is removed, stopped and destroyed here, not only the top one.
        screens.filter { it.activity.isFinishing }.forEach { finished ->
            val wasTop = finished === screens.last()
            screens.remove(finished)
            println("  closed ${finished.activity.javaClass.name}")
            // Only the top was resumed, so only it needs a pause. The ones below were already
            // stopped when they were covered.
            if (wasTop) finished.controller.pause()
            finished.controller.stop().destroy()
            val below = screens.lastOrNull()
            if (wasTop && below != null) {
                // A result goes back only for a start with a request code of 0 or more, and it
                // goes to the screen now on top.
                if (finished.requestCode >= 0) shadowOf(below.activity).receiveResult(
                    finished.intent, shadowOf(finished.activity).resultCode, shadowOf(finished.activity).resultIntent
                )
                below.controller.restart().resume()
            }
        }
    }

    private fun open(intent: Intent, requestCode: Int) {
        val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo
            ?.let { android.content.ComponentName(it.packageName, it.name) }
        // Intents for other apps, or intents that resolve to nothing, are printed and dropped.
        if (component == null || component.packageName != app.packageName) {
            println("  not opened (no activity of the app): ${intent.toUri(0)}")
            return
        }
        // CLEAR_TOP finishes the newest screen of that class and everything above it, then builds
        // a new one. With Launch, Main and Detail open, a Main opened with CLEAR_TOP finishes Main
        // and Detail.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0) {
            val at = screens.indexOfLast { it.activity.javaClass.name == component.className }
            if (at >= 0) screens.drop(at).forEach { it.activity.finish() }
        }
        // The top one pauses, a finishing one too (it stops and is destroyed in sync), as on a phone
        val top = screens.lastOrNull()?.also { it.controller.pause() }
        // A cleared task's activities close as the new one shows, before its later work (the launch's remote
        // config answer) is in; here that work runs at once, so they close first
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) {
            // Closed right away instead of in sync, and the list is emptied, so the new activity
            // lands on an empty stack.
            screens.forEach { it.activity.finish(); it.controller.stop().destroy(); println("  closed ${it.activity.javaClass.name}") }
            screens.clear()
        }
        // Only a top that is not finishing gets stopped once the new screen shows.
        val below = top?.takeIf { !it.activity.isFinishing }
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(component.className, true, javaClass.classLoader) as Class<out Activity>
        // Only created for now, so the login host can be checked between onCreate and onStart.
        val controller = Robolectric.buildActivity(type, intent).create()
        // LoginLibraryMainActivity.onCreate sets the login library's host from its intent (remote
        // config serverUrl, whose only value is the in-app default): pointed at the server again.
        if (ServiceSetting.getInstance().serverUrl != base) {
            println("  ${component.shortClassName} set the login host to ${ServiceSetting.getInstance().serverUrl}: set to $base")
            ServiceSetting.getInstance().setServerUrl(base)
        }
        controller.start().postCreate(null).resume().visible()
        println("  opened ${component.className}")
        // Stopped after the new one is resumed and visible, which is the order a phone uses.
        below?.controller?.stop()
        screens.add(Screen(controller, intent, requestCode))
    }

    /** A path as given, relative ones from the project's root. */
    private fun file(name: String) = File(name).let { if (it.isAbsolute) it else File(root, name).normalize() }
}
