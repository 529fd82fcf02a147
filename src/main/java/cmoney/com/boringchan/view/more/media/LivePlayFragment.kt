/*
 * Plays a live stream in a WebView above a chat room fragment, and turns the player full screen
 * when the device goes landscape. newInstance packs the room id, stream URL and view count into
 * the arguments. onCreateView sizes and sets up the WebView from the URL and count, and
 * onActivityCreated loads the chat for the room id beneath it. Orientation changes resize the
 * player and hide or show the navigation, chat and count. While visible the fragment allows sensor
 * rotation and resumes the WebView; when hidden it pauses the WebView and locks portrait again.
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
import android.widget.FrameLayout
import android.widget.TextView
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.chat.ChatRoomFragment
import cmoney.com.boringchan.view.custom.Navigation

class LivePlayFragment : BaseFragment() {

    companion object {

        /**
         * The three keys written here are the same strings setView and onActivityCreated read back
         * through requireArguments, so a key renamed on one side alone is no longer found on the
         * other.
         */
        fun newInstance(roomId: Int, url: String, viewCount: Int): LivePlayFragment {
            val fragment = LivePlayFragment()
            val arg = Bundle()
            arg.putInt("BundleKey:Room", roomId)
            arg.putString("BundleKey:Url", url)
            arg.putInt("BundleKey:ViewCount", viewCount)
            fragment.arguments = arg
            return fragment
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_live_play, container, false)
        setView(view)
        return view
    }

    private fun setView(view: View?) {
        view?.let {
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            // The player gets a 16:9 box for the screen width: a 1080-pixel-wide screen gives
            // 1080*9/16 = 607 pixels, since integer division drops the .5. Multiplying before
            // dividing keeps the precision that dividing first would lose.
            view.findViewById<WebView>(R.id.webView).layoutParams.height = ((metrics.widthPixels * 9) / 16)
            view.findViewById<WebView>(R.id.webView).setOnTouchListener(object : View.OnTouchListener {

                // Returning true only for ACTION_MOVE consumes drags, while taps and every other
                // action still reach the WebView. performClick is called for each event passed in.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    v?.performClick()
                    return event?.action == MotionEvent.ACTION_MOVE
                }

            })
            view.findViewById<WebView>(R.id.webView).setOnLongClickListener(object : View.OnLongClickListener {
                // Returning true marks every long press as handled, so it goes no further.
                override fun onLongClick(v: View?): Boolean {
                    return true
                }

            })
            view.findViewById<WebView>(R.id.webView).webChromeClient = WebChromeClient()
            // JavaScript is on, and overview mode with a wide viewport scales the page to fit the
            // view's width.
            view.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
            view.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true
            view.findViewById<WebView>(R.id.webView).settings.useWideViewPort = true
            view.findViewById<WebView>(R.id.webView).setBackgroundColor(Color.BLACK)
            view.findViewById<WebView>(R.id.webView).loadUrl(requireArguments().getString("BundleKey:Url"))
            view.findViewById<TextView>(R.id.view_count_textView).text =requireArguments().getInt("BundleKey:ViewCount").toString()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The chat goes into container_fragment, which the landscape branch hides and the portrait
        // branch shows again. It runs here rather than in onCreateView because setListener needs
        // requireView to return the finished view.
        loadRootFragment(R.id.container_fragment, ChatRoomFragment.newInstance(requireArguments().getInt("BundleKey:Room")))
        setListener()
    }

    private fun setListener() {
        requireView().findViewById<Navigation>(R.id.navigation).leftButtonClickListener = View.OnClickListener {
            pop()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.window?.let {
            // Only landscape and portrait are handled, so any other orientation value leaves the
            // layout as it is, and nothing happens when no activity or window is attached. The two
            // branches mirror each other: the size, the two window flags and the three
            // visibilities are swapped back and forth.
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    requireView().findViewById<Navigation>(R.id.navigation).visibility = View.GONE
                    val metrics = DisplayMetrics()
                    it.windowManager.defaultDisplay.getMetrics(metrics)
                    // In landscape the player fills the display height, e.g. 1080 on a 1920x1080
                    // display. The portrait branch recomputes 16:9 from the new width.
                    requireView().findViewById<WebView>(R.id.webView).layoutParams.height = metrics.heightPixels
                    it.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    requireView().findViewById<FrameLayout>(R.id.container_fragment).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.view_count_textView).visibility = View.GONE
                }

                Configuration.ORIENTATION_PORTRAIT -> {
                    requireView().findViewById<Navigation>(R.id.navigation).visibility = View.VISIBLE
                    val metrics = DisplayMetrics()
                    it.windowManager.defaultDisplay.getMetrics(metrics)
                    requireView().findViewById<WebView>(R.id.webView).layoutParams.height = ((metrics.widthPixels * 9) / 16)
                    it.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
                    it.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    requireView().findViewById<FrameLayout>(R.id.container_fragment).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.view_count_textView).visibility = View.VISIBLE
                }
            }

        }
    }

    override fun onSupportVisible() {
        // Orientation is opened to the full sensor only while this player is visible.
        // onSupportInvisible sets portrait back, so the screens reached from here stay upright.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        super.onSupportVisible()
        requireView().findViewById<WebView>(R.id.webView).onResume()
    }

    override fun onSupportInvisible() {
        // Pauses the WebView while the fragment is hidden, matching the onResume call in
        // onSupportVisible.
        requireView().findViewById<WebView>(R.id.webView).onPause()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onSupportInvisible()
    }

    override fun onDestroyView() {
        // The WebView is destroyed with the view, which is already gone by onDestroy.
        view?.findViewById<WebView>(R.id.webView)?.destroy()
        super.onDestroyView()
    }

}
