/*
 * Plays one video page in a WebView held to a 16:9 box under a navigation bar, with a view count
 * shown below it. The URL and count come from the arguments bundle that newInstance builds, so the
 * fragment must be created through it. onCreateView sizes, configures and loads the WebView, and
 * onActivityCreated wires the back button. onConfigurationChanged switches between a full-height,
 * fullscreen-window layout in landscape and the 16:9 layout in portrait. While the fragment is
 * visible it allows rotation and resumes the WebView; when hidden it pauses the WebView and locks
 * the screen to portrait.
 */
package cmoney.com.boringchan.view.more.media

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.custom.Navigation

class VideoPlayFragment : BaseFragment() {

    /**
     * Read once on first use and falls back to an empty string when the argument is missing.
     */
    private val url by lazy {
        this.arguments?.getString("BundleKey:Url") ?: ""
    }
    /**
     * Height and width parts of the 16:9 frame; a 1080-pixel-wide display gives 1080 * 9 / 16 =
     * 607 pixels, since integer division drops the .5.
     */
    private val youtubeHeightRatio = 9
    private val youtubeWidthRatio = 16

    companion object {

        /**
         * The keys must match the ones read by url and setView.
         */
        fun newInstance(url: String, viewCount: Int): VideoPlayFragment {
            val fragment = VideoPlayFragment()
            val bundle = Bundle()
            bundle.putString("BundleKey:Url", url)
            bundle.putInt("BundleKey:ViewCount", viewCount)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_video_play, container, false)
        setView(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setListener()
    }

    private fun setView(view: View) {
        val display = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(display)

        // Uses the full display width, not the container width, so the frame assumes the fragment
        // spans the screen.
        view.findViewById<WebView>(R.id.webView).layoutParams.height = display.widthPixels * youtubeHeightRatio / youtubeWidthRatio
        // 拖曳時攔截觸控事件
        view.findViewById<WebView>(R.id.webView).setOnTouchListener { v, event ->
            v.performClick()
            // Returning true only for ACTION_MOVE consumes drags so the page never sees them,
            // while taps still reach the WebView.
            event.action == MotionEvent.ACTION_MOVE
        }
        // 長按不觸發選單
        view.findViewById<WebView>(R.id.webView).setOnLongClickListener {
            // Returning true marks the long press as handled.
            return@setOnLongClickListener true
        }
        view.findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
        view.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        // Together with useWideViewPort, this fits the page's wide viewport to the WebView width,
        // zoomed out.
        view.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
        view.findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
        // 載入前把顏色都設為黑色底色
        view.findViewById<WebView>(R.id.webView).setBackgroundColor(Color.BLACK)
        view.findViewById<WebView>(R.id.webView).loadUrl(url)

        // Shows 0 if the count is absent; requireArguments throws if no arguments bundle was set.
        view.findViewById<TextView>(R.id.view_count_textView).text = this.requireArguments().getInt("BundleKey:ViewCount", 0).toString()
    }

    private fun setListener() {
        // Runs from onActivityCreated, after onCreateView, so view is non-null here.
        view!!.findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }
    }

    /**
     * Reached only when the activity handles orientation changes itself; otherwise the activity is
     * recreated and setView applies the portrait sizing again.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // 橫向全螢幕顯示切換
        activity?.window?.let {
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> { // 橫屏
                    // 隱藏navigation
                    view!!.findViewById<Navigation>(R.id.navigation).visibility = View.GONE

                    // 抓到螢幕高度
                    val display = DisplayMetrics()
                    it.windowManager.defaultDisplay.getMetrics(display)
                    // The WebView takes the whole display height, e.g. 1080 on a 1920x1080
                    // landscape screen.
                    view!!.findViewById<WebView>(R.id.webView).layoutParams.height = display.heightPixels

                    // 隱藏状态栏
                    it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    // The two flags are set in opposite pairs so that only one of them is active
                    // at a time.
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                }
                Configuration.ORIENTATION_PORTRAIT -> { // 竖屏
                    // 顯示navigation
                    view!!.findViewById<Navigation>(R.id.navigation).visibility = View.VISIBLE

                    // 重新計算youtube高度
                    val display = DisplayMetrics()
                    it.windowManager.defaultDisplay.getMetrics(display)
                    // Recomputed from the new portrait width, e.g. 720 * 9 / 16 = 405.
                    view!!.findViewById<WebView>(R.id.webView).layoutParams.height = display.widthPixels * youtubeHeightRatio / youtubeWidthRatio
                    // 顯示状态栏
                    it.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }
        }
    }

    override fun onSupportVisible() {
        // Rotation is unlocked only while this fragment is showing.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        super.onSupportVisible()
        view!!.findViewById<WebView>(R.id.webView).onResume()
    }

    override fun onSupportInvisible() {
        view!!.findViewById<WebView>(R.id.webView).onPause()
        // Locks back to portrait on leaving, so the screens beneath stay upright.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onSupportInvisible()
    }

    override fun onDestroyView() {
        // The WebView is destroyed with the view, which is already gone by onDestroy.
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }
}
