/*
 * Static entry point that sends user-behaviour events to Flurry and, when asked, to Firebase. Call
 * init once before anything else. It keeps a weak reference to the application context and a
 * global Firebase flag, and it configures Flurry only when given parameters. The Event and
 * TimeEvent wrappers pass their name and parameters into the private logFlurry and logFirebase
 * helpers. Timed events are started by logEvent(TimeEvent) and closed by logEndTimedEvent; these
 * two go to Flurry only. Firebase is looked up through the weak context on each call, so if init
 * was never called or the context is gone, Firebase logging is skipped without error.
 */
package com.privovio.android_analytics

import android.content.Context
import android.os.Bundle
import com.flurry.android.FlurryAgent
import com.google.firebase.analytics.FirebaseAnalytics
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic

/**
 * 主要用來看使用者行為分析
 */
object AnalyticAdapter {

    /**
     * Stays null until init runs, which makes getFirebaseAnalytics return null and turns off
     * Firebase logging.
     */
    private var contextWeak: WeakReference<Context>? = null
    /**
     * When true, every call to logEvent(String, ...) also goes to Firebase, whatever isLogFirebase
     * is set to.
     */
    private var isNeedFirebaseLog: Boolean = false

    /**
     * 初始化 Flurry
     * 注意: 這個只做一次即可，可能放在 Application 內
     *
     * @param context Application Context
     * @param flurryParam Flurry 初始化的參數，詳細說明看[FlurryInitParam]，不傳則不會紀錄到Flurry
     * @param isNeedFirebaseLog 是否也需要記錄到 Firebase，true 代表全部的事件都會紀錄，false 則需要個別設定
     */
    @JvmStatic
    @JvmOverloads
    fun init(context: Context, flurryParam: FlurryInitParam? = null, isNeedFirebaseLog: Boolean = false) {
        // Stores the application context rather than the caller's context, so holding it does not
        // tie the object to an Activity.
        this.contextWeak = WeakReference(context.applicationContext)
        this.isNeedFirebaseLog = isNeedFirebaseLog

        // Without Flurry parameters, only the context and the Firebase flag are kept, and the
        // Flurry builder is never run.
        if (flurryParam == null) {
            return
        }

        // flurryApiKey is a string resource id and is resolved through the context.
        FlurryAgent.Builder()
            .withLogEnabled(flurryParam.isWithLogEnabled)
            .withLogLevel(flurryParam.withLogLevel)
            .withContinueSessionMillis(flurryParam.withContinueSessionMillis)
            .withCaptureUncaughtExceptions(flurryParam.isWithCaptureUncaughtExceptions)
            .build(context, context.getString(flurryParam.flurryApiKey))
    }

    /**
     * 記錄一般事件
     *
     * @param event 事件的參數，請在 [Event] 新增 subClass
     * @param isLogFirebase 是否需要紀錄到Firebase，若有設定 [isNeedFirebaseLog]=true則忽略此參數
     */
    @JvmStatic
    @JvmOverloads
    fun logEvent(event: Event, isLogFirebase: Boolean = false) {
        val eventParams = event.parameters

        // General events always pass false for isTimedEvent, so they never start a Flurry timer.
        logEvent(event.name, eventParams, false, isLogFirebase)
    }

    /**
     * 記錄計時事件的開始
     *
     * @param event 事件的參數，請在 [TimeEvent] 新增 subClass
     */
    @JvmStatic
    fun logEvent(event: TimeEvent) {
        // Timed starts go to Flurry only, with the timer flag set, and are never sent to Firebase.
        val eventParams = event.parameters
        if (eventParams.isEmpty()) {
            logFlurry(true, event.name)
        } else {
            logFlurry(true, event.name, eventParams)
        }
    }

    /**
     *
     * 記錄事件
     *
     * @param eventName 事件的名字
     * @param eventParams 事件的參數組
     * @param isTimedEvent 記錄旗標，true 將開計時器，false 則不
     * @param isLogFirebase 是否需要紀錄到Firebase，若有設定 [isNeedFirebaseLog]=true則忽略此參數
     */
    @JvmStatic
    @JvmOverloads
    fun logEvent(eventName: String, eventParams: Map<String, String>? = null, isTimedEvent: Boolean = false, isLogFirebase: Boolean = false) {

        // A null map and an empty map both use the Flurry overload that takes no parameters.
        if (eventParams.isNullOrEmpty()) {
            logFlurry(isTimedEvent, eventName)
        } else {
            logFlurry(isTimedEvent, eventName, eventParams)
        }

        // With the global flag true, Firebase logs here and the next call is skipped, so the event
        // is logged once. With it false, this call does nothing and isLogFirebase decides; for
        // example, false and true logs once.
        logFirebase(isNeedFirebaseLog , eventName, eventParams)
        if (!isNeedFirebaseLog) {
            logFirebase(isLogFirebase, eventName, eventParams)
        }
    }

    /**
     * 記錄計時事件的結束
     *
     * @param event 事件的參數，請在 [TimeEvent] 新增 subClass
     */
    @JvmStatic
    fun logEndTimedEvent(event: TimeEvent) {
        // Ends the timer that logEvent(TimeEvent) started, using the same event name.
        val eventParams = event.parameters
        if (eventParams.isEmpty()) {
            FlurryAgent.endTimedEvent(event.name)
        } else {
            FlurryAgent.endTimedEvent(event.name, eventParams)
        }
    }

    /**
     * 記錄計時事件的結束
     *
     * @param eventName 事件的名字
     * @param eventParams 事件的參數，可為 null
     */
    @JvmStatic
    fun logEndTimedEvent(eventName: String, eventParams: Map<String, String>?) {
        if (eventParams.isNullOrEmpty()) {
            FlurryAgent.endTimedEvent(eventName)
        } else {
            FlurryAgent.endTimedEvent(eventName, eventParams)
        }
    }

    /**
     * Flurry's boolean overload is used only for timed events; untimed ones use the plain
     * overload.
     */
    private fun logFlurry(isTimedEvent: Boolean, eventName: String) {
        if (isTimedEvent) {
            FlurryAgent.logEvent(eventName, isTimedEvent)
        } else {
            FlurryAgent.logEvent(eventName)
        }
    }

    private fun logFlurry(isTimedEvent: Boolean, eventName: String, eventParams: Map<String, String>) {
        if (isTimedEvent) {
            FlurryAgent.logEvent(eventName, eventParams, isTimedEvent)
        } else {
            FlurryAgent.logEvent(eventName, eventParams)
        }
    }

    /**
     *
     * 記錄事件到 Firebase
     *
     * @param isLogFirebase 是否需要紀錄到Firebase
     */
    private fun logFirebase(isLogFirebase: Boolean, eventName: String, eventParams: Map<String, String>?) {
        if (isLogFirebase) {
            // A null map is passed to Firebase as a null Bundle; a missing context skips the call
            // entirely.
            getFirebaseAnalytics()?.logEvent(eventName, eventParams?.toBundle())
        }
    }

    /**
     * 取得 FirebaseAnalytics
     */
    private fun getFirebaseAnalytics(): FirebaseAnalytics? {
        return this.contextWeak?.get()?.let {
            FirebaseAnalytics.getInstance(it)
        }
    }

    /**
     * Copies each entry into the Bundle as a String extra under the same key.
     */
    private fun Map<String, String>.toBundle(): Bundle {
        return Bundle().apply {
            this@toBundle.forEach { entry ->
                putString(entry.key, entry.value)
            }
        }
    }
}
