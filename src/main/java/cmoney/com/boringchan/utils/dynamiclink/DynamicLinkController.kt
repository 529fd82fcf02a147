/*
 * Resolves a Firebase Dynamic Link from an Intent or a Uri and turns its query parameters into a
 * DynamicLinkInfo, which it hands to a DynamicInitCallback. Both entry points start the same
 * asynchronous Firebase lookup. On success they pass the result to doOnSuccess, and on failure to
 * failToDynamicLinkTarget. doOnSuccess uses the "type" parameter to choose a main, stock or index
 * target; when "type" is absent, it looks for web view and external URL parameters instead. The
 * controller keeps no state, and its callbacks fire only when the Firebase task completes.
 */
package cmoney.com.boringchan.utils.dynamiclink

import android.content.Intent
import android.net.Uri

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase

class DynamicLinkController {

    /**
     * Receives the outcome of a lookup; some inputs end with no call at all, as doOnSuccess shows.
     */
    interface DynamicInitCallback {
        fun doFromDynamicLinkTarget(dynamicLinkInfo: DynamicLinkInfo)

        fun noDynamicLink()

        fun failToDynamicLinkTarget(exception: Exception? = null)
    }

    companion object {
        /**
         * Query parameter whose value picks main, stock or index handling; when it is absent, the
         * web and external keys are read instead.
         */
        const val KEY_JUMP_ACTION_TYPE = "type"
        // main
        const val VALUE_TYPE_JUMP_TO_MAIN = "main"
        const val KEY_TAB = "tab"
        // stock
        const val VALUE_TYPE_JUMP_TO_STOCK = "stock"
        const val KEY_STOCK_ID = "stockId"
        const val KEY_SUB_PAGE = "sub"
        const val KEY_DETAIL = "detail"
        //index
        const val VALUE_TYPE_JUMP_TO_INDEX = "Taiex"
        const val KEY_TAIEX = "Taiex"
        //web
        const val KEY_WEBVIEW = "webview"
        //external web
        const val KEY_FACEBOOK = "fb"
        const val KEY_LINE = "line"
        const val KEY_YOUTUBE = "yt"
        const val KEY_TELEGRAM = "tg"
    }

    /**
     * A null intent starts no lookup, so the callback is never invoked.
     */
    fun initDynamicLink(intent: Intent?, dynamicInitCallback: DynamicInitCallback) {
        intent?.let {
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(it)
                .addOnSuccessListener(object : OnSuccessListener<PendingDynamicLinkData> {
                    override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                        doOnSuccess(pendingDynamicLinkData, dynamicInitCallback)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        dynamicInitCallback.failToDynamicLinkTarget(exception)
                    }
                })
        }
    }

    /**
     * Follows the same flow as the Intent overload, but resolves a Uri through the Kotlin
     * extension entry point.
     */
    fun initDynamicLink(uri: Uri?, dynamicInitCallback: DynamicInitCallback) {
        uri?.let {
            Firebase.dynamicLinks.getDynamicLink(it)
                .addOnSuccessListener(object : OnSuccessListener<PendingDynamicLinkData> {
                    override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
                        doOnSuccess(pendingDynamicLinkData, dynamicInitCallback)
                    }
                })
                .addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        dynamicInitCallback.failToDynamicLinkTarget(exception)
                    }
                })
        }
    }

    private fun doOnSuccess(
        pendingDynamicLinkData: PendingDynamicLinkData?,
        dynamicInitCallback: DynamicInitCallback
    ) {
        // A null result or a missing link ends silently, without calling noDynamicLink.
        if (pendingDynamicLinkData == null) return
        val deepLink = pendingDynamicLinkData.link ?: return
        deepLink.getQueryParameter(KEY_JUMP_ACTION_TYPE)
            ?.let {
                when (it) {
                    VALUE_TYPE_JUMP_TO_MAIN -> {
                        // A main link needs tab; without it the method returns with no callback.
                        // For example, ?type=main&tab=2 gives GO_MAIN with tabIndex "2".
                        val tab = deepLink.getQueryParameter(KEY_TAB) ?: return
                        dynamicInitCallback.doFromDynamicLinkTarget(
                            DynamicLinkInfo(
                                JumpEnum.GO_MAIN,
                                tabIndex = tab
                            )
                        )
                        return
                    }

                    VALUE_TYPE_JUMP_TO_STOCK -> {
                        // stockId and sub are both required, and a missing one ends with no
                        // callback; detail is optional and may be null.
                        val stockId = deepLink.getQueryParameter(KEY_STOCK_ID) ?: return
                        val subPage = deepLink.getQueryParameter(KEY_SUB_PAGE) ?: return
                        val detail = deepLink.getQueryParameter(KEY_DETAIL)
                        dynamicInitCallback.doFromDynamicLinkTarget(
                            DynamicLinkInfo(
                                JumpEnum.GO_STOCK,
                                stockId = stockId,
                                stockSubPage = subPage,
                                stockDetail = detail
                            )
                        )
                        return
                    }

                    VALUE_TYPE_JUMP_TO_INDEX -> {
                        val taiex = deepLink.getQueryParameter(KEY_TAIEX) ?: return
                        dynamicInitCallback.doFromDynamicLinkTarget(
                            DynamicLinkInfo(
                                JumpEnum.GO_INDEX,
                                taiex = taiex
                            )
                        )
                        return
                    }
                }
                // Reached only when type holds a value outside the three handled cases.
                dynamicInitCallback.noDynamicLink()
            }
            ?: run {
                // With no type, a webview parameter gives GO_WEB_VIEW, and the external chain
                // below still runs, taking the first non-null of fb, line, yt and tg. For example,
                // ?webview=a&fb=b gives GO_WEB_VIEW and then GO_EXTERNAL. noDynamicLink is called
                // only when none of these keys is present.
                deepLink.getQueryParameter(KEY_WEBVIEW)?.let { url ->
                    dynamicInitCallback.doFromDynamicLinkTarget(
                        DynamicLinkInfo(
                            JumpEnum.GO_WEB_VIEW,
                            url = url
                        )
                    )
                }

                (deepLink.getQueryParameter(KEY_FACEBOOK)
                    ?: deepLink.getQueryParameter(KEY_LINE)
                    ?: deepLink.getQueryParameter(KEY_YOUTUBE)
                    ?: deepLink.getQueryParameter(KEY_YOUTUBE)
                    ?: deepLink.getQueryParameter(KEY_TELEGRAM))?.let { url ->
                        dynamicInitCallback.doFromDynamicLinkTarget(
                            DynamicLinkInfo(
                                JumpEnum.GO_EXTERNAL,
                                url = url
                            )
                        )
                    }
                    ?: deepLink.getQueryParameter(KEY_WEBVIEW)
                    ?: dynamicInitCallback.noDynamicLink()
            }
    }
}
