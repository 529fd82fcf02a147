/*
 * Decides from remote config whether to show an image announcement dialog, and shows it.
 * tryShowDialog picks a branch by watchType and compares against the last shown date and image
 * URL, which are read from storage at construction. It records a new pair with saveData before
 * each show; otherwise it only runs the dismiss callback. The dialog's action opens the target URL
 * in a browser, or through LoginWebHelper in a WebViewFragment.
 */
package cmoney.com.boringchan.utility

import android.liqi.com.library.utility.StorageCacheManager

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import cmoney.com.boringchan.extension.openUrlInBrowser
import cmoney.com.boringchan.extension.startWithoutTabs
import cmoney.com.boringchan.view.BaseFragment
import cmoney.com.boringchan.view.WebViewFragment
import cmoney.com.boringchan.view.announcement.ImageAnnouncementFragment

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.reflect.TypeToken

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo

import me.yokeyword.fragmentation.SupportFragment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ImageAnnouncementHelper(private val baseFragment: BaseFragment) : LifecycleObserver {

    companion object {

        const val OPEN_TYPE_1 = "1"

        /**
         * Read on every access. Remote values 0 to 3 map in order to the enum, and any other
         * value, such as 7, falls back to CLOSE.
         */
        val watchType: WatchType
            get() {
                //notificationV2watchOnce可以控制圖片公告開啟方式
                return when (FirebaseRemoteConfig.getInstance().getLong("notificationV2watchOnce")) {
                    0L -> WatchType.CLOSE
                    1L -> WatchType.SHOW_DAY_ONCE
                    2L -> WatchType.SHOW_EVERY_TIME
                    3L -> WatchType.SHOW_UNTIL_IMAGE_URL_CHANGE
                    else -> WatchType.CLOSE
                }
            }

        val imgUrl: String
            get() = FirebaseRemoteConfig.getInstance().getString("notificationV2Image")

        val targetUrl: String
            get() = FirebaseRemoteConfig.getInstance().getString("notificationV2Url")

        val buttonNameGroup: String
            get() = FirebaseRemoteConfig.getInstance().getString("notificationV2buttonName")

        val openType: String
            get() = FirebaseRemoteConfig.getInstance().getString("notificationV2openType")
    }

    enum class WatchType {
        CLOSE,
        SHOW_DAY_ONCE,
        SHOW_EVERY_TIME,
        SHOW_UNTIL_IMAGE_URL_CHANGE
    }

    private val watchDateAndImgUrlKey = "watchWatchDateAndImgUrl"

    val disposable = CompositeDisposable()
    /**
     * Loaded once in init. saveData updates storage but not this field, so later tryShowDialog
     * calls on the same helper still compare against the value found at construction.
     */
    private val cachedWatchDateAndImgUrl: Pair<Long, String>?

    init {
        cachedWatchDateAndImgUrl = if (StorageCacheManager.exists(watchDateAndImgUrlKey)) {
            // The TypeToken keeps the pair's generic types for reading it back.
            val type = object : TypeToken<Pair<Long, String>>() {}.type
            StorageCacheManager.getObject(watchDateAndImgUrlKey, type) as Pair<Long, String>
        } else {
            null
        }
    }


    /**
     * When no dialog is shown, the callback runs at once. When a dialog is shown, the callback is
     * passed to the dialog and to any WebViewFragment it opens.
     */
    fun tryShowDialog(dismissCallback: (() -> Unit)? = null) {

        when (watchType) {
            WatchType.CLOSE -> dismissCallback?.invoke()

            WatchType.SHOW_DAY_ONCE -> {
                if (cachedWatchDateAndImgUrl == null) {
                    saveData()
                    showDialog(dismissCallback)
                } else {
                    val timeStamp = cachedWatchDateAndImgUrl.first

                    val fm = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)

                    // Compares calendar days in the default time zone, not 24-hour spans: a show
                    // at 23:50 followed by a call at 00:10 the next day counts as a new day.
                    val isDiff = fm.format(timeStamp) != fm.format(Date())

                    if (isDiff) {
                        saveData()
                        showDialog(dismissCallback)
                    } else {
                        dismissCallback?.invoke()
                    }
                }
            }

            WatchType.SHOW_EVERY_TIME -> {
                saveData()
                showDialog(dismissCallback)
            }

            WatchType.SHOW_UNTIL_IMAGE_URL_CHANGE -> {
                if (cachedWatchDateAndImgUrl == null) {
                    saveData()
                    showDialog(dismissCallback)
                } else if (cachedWatchDateAndImgUrl.second != imgUrl) {
                    saveData()
                    showDialog(dismissCallback)
                } else {
                    dismissCallback?.invoke()
                }
            }
        }
    }

    private fun showDialog(dismissCallback: (() -> Unit)? = null) {

        // A value with no comma yields one entry, so the right button takes its default text; any
        // entries after the second are ignored.
        val (leftBtn, rightBtn) = buttonNameGroup.split(",").let {
            val leftBtn = it.getOrNull(0) ?: "忍痛放棄"
            val rightBtn = it.getOrNull(1) ?: "立即搶購"
            leftBtn to rightBtn
        }

        ImageAnnouncementFragment.newInstance(
            leftBtn,
            rightBtn,
            {
                when (openType) {
                    // Open type "1" goes straight to the browser; any other value takes the login
                    // route.
                    OPEN_TYPE_1 -> {
                        (baseFragment as Fragment).openUrlInBrowser(
                            targetUrl
                        )
                    }

                    else -> {
                        // The subscription goes into disposable, so clear can cancel it if the
                        // host goes away first.
                        LoginWebHelper.tryGetLoginUrl(
                            targetUrl
                        ).subscribe {
                            (baseFragment as SupportFragment).startWithoutTabs(
                                WebViewFragment.newInstance(
                                    it
                                ).also { webViewFragment -> webViewFragment.popCallback = dismissCallback }
                            )
                        }.addTo(disposable)
                    }
                }
            },
            dismissCallback
        ).apply {
            // Not cancelable, so back or an outside touch won't close it.
            isCancelable = false
            show(
                baseFragment.childFragmentManager,
                "announcement"
            )
        }
    }

    private fun saveData() {
        // Stores the current time in epoch milliseconds with the current remote image URL,
        // replacing the previous record.
        StorageCacheManager.putObject(
            watchDateAndImgUrlKey,
            Date().time to imgUrl
        )
    }

    /**
     * Runs only while this helper is registered as an observer of a lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun clear() {
        disposable.clear()
    }
}
