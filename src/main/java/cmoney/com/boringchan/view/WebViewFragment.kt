/*
 * Full-screen web page whose URL and title come from arguments built by newInstance. onCreateView
 * reads those arguments, sets the navigation title and configures the WebView, then loads the URL
 * if one was given. The WebViewClient shows the inherited loading dialog when a page starts and
 * hides it when the page finishes. It hands Play Store links to an outside app and lets the
 * WebView load every other link itself. The back key pops this fragment and then calls
 * popCallback.
 */
package cmoney.com.boringchan.view

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import cmoney.com.boringchan.R
import cmoney.com.boringchan.view.custom.Navigation

class WebViewFragment : BaseFragment() {

    /**
     * Invoked only from the back-key path; the navigation button pops without calling it.
     */
    var popCallback: (() -> Unit)? = null

    /**
     * Filled from the arguments in setView; if it stays null, no page is loaded.
     */
    private var urlString: String? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_webview, container, false)
        setView(view)
        setListener(view)
        return view
    }

    private fun setView(view: View) {
        arguments?.let {
            // newInstance stores a null title when none is passed, and getString then returns the
            // "" default, so newInstance(url = u) shows an empty title.
            val webViewTitle = it.getString(ARG_TITLE,"")
            this@WebViewFragment.urlString = it.getString(ARG_URL, null)
            view.findViewById<Navigation>(R.id.navigation).apply {
                title = webViewTitle
            }
        }
        // This runs after the arguments are read, because setupWebView loads urlString as its last
        // step.
        val webView = view.findViewById<WebView>(R.id.webview)
        setupWebView(webView)
    }

    private fun setListener(view: View) {
        view.findViewById<Navigation>(R.id.navigation).apply {
            leftButtonClickListener = View.OnClickListener { pop() }
        }
    }

    private fun setupWebView(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            setAppCacheEnabled(true)
        }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start, redirects included, builds a new loading dialog.
                startLoading()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                stopLoading()
            }

            // The String overload is used on older platforms. Non-empty URLs go to the private
            // helper, and the rest fall back to the default behaviour.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return if (!url.isNullOrEmpty()) {
                    shouldOverrideUrlLoading(url)
                } else super.shouldOverrideUrlLoading(view, url)
            }

            // The request-based overload, added in API 24, sends the request's URL string through
            // the same helper.
            @TargetApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                return if (!request?.url.toString().isNullOrEmpty()) {
                    shouldOverrideUrlLoading(request!!.url.toString())
                } else super.shouldOverrideUrlLoading(view, request)
            }

        }


        this.urlString?.let {
            webView.loadUrl(it)
        }

    }

    private fun shouldOverrideUrlLoading(url: String): Boolean {
        return if (url.startsWith("https://play.google.com") || url.startsWith("market://details")
        ) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                // No app on the device can open this link.
            }
            // Still true when no app can handle the link, so the WebView never tries to load it.
            true
        } else {
            false
        }
    }

    /**
     * Returning true consumes the back event, so the activity does not pop anything else after
     * this fragment.
     */
    override fun onBackPressedSupport(): Boolean {
        this.pop()
        this.popCallback?.invoke()
        return true
    }

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "webView_title"

        /**
         * Both parameters default to null, and a null is stored under its key as is.
         */
        fun newInstance(url: String? = null, title: String? = null): WebViewFragment {
            return WebViewFragment().apply {

                arguments = Bundle().apply {
                    putString(ARG_URL, url)
                    putString(ARG_TITLE, title)
                }
            }
        }
    }

}
