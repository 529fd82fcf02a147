/*
 * Routes the library's analytics events to one app-supplied listener, choosing the listener method
 * by the event's runtime type.
 */
package com.privovio.loginlibrary.module.log

import com.privovio.loginlibrary.module.variable.event.chinese.LoginChineseEvent

/** An analytics event of the login library: its name and parameters. */
open class LoginEvent(val name: String, val parameters: Map<String, String> = emptyMap())

/** The app's receiver of the login library's events. */
interface LoginEventListener {
    fun onLogEvent(event: LoginEvent)
    fun onLogChinese(event: LoginChineseEvent)
}

/**
 * Hands each event to the one registered listener; the Chinese-named events go to
 * [LoginEventListener.onLogChinese].
 */
object LoggerAdapter {
    /**
     * There is only one listener, and registering again replaces it.
     */
    private var listener: LoginEventListener? = null

    fun registerListener(listener: LoginEventListener) {
        this.listener = listener
    }

    fun removeListener() {
        listener = null
    }

    fun logEvent(event: LoginEvent) {
        // With no listener the event is dropped, not queued.
        val target = listener ?: return
        // LoginChineseEvent is checked first, so a Chinese event never reaches onLogEvent.
        if (event is LoginChineseEvent) target.onLogChinese(event) else target.onLogEvent(event)
    }
}
