/*
 * Shows the course page in a WebView. The page URL comes from CourseViewModel and is loaded once
 * the view exists, with JavaScript enabled and a suffix added to the user agent. The time-tracking
 * event reports the Pro status stored in shared preferences. The WebView is paused and resumed
 * together with the fragment.
 */
package com.privovio.community.page.course

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.privovio.community.R
import com.privovio.community.analytics.CommunityTimeEvent
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.page.main.LoggerFragment
import com.privovio.community.utils.CommunitySharedPreferences
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 財經課 fragment
 */
class CourseFragment : LoggerFragment() {

    companion object {
        fun newInstance() = CourseFragment()
    }

    private val viewModel by viewModel<CourseViewModel>()
    /**
     * This is injected by its qualifier name, so the community preferences instance is the one
     * used here.
     */
    private val sharedPreferences by inject<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME)

    override fun getCommunityTimeEvent(): CommunityTimeEvent {
        return CommunityTimeEvent.Page.Course(sharedPreferences.isProUser)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.community_fragment_school, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            // This keeps the default agent string and appends to it, so pages see both.
            userAgentString = this.userAgentString.plus(" CMoney")
        }

        // The settings are applied before loadUrl, so the first request already carries them.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(viewModel.courseUrl)
    }

    override fun onResume() {
        super.onResume()
        // requireView is valid here and in onPause because both run while the view exists.
        requireView().findViewById<WebView>(R.id.webView).onResume()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<WebView>(R.id.webView).onPause()
    }
}
