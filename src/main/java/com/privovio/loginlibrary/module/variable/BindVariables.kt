/*
 * Small shared types of the login flow: an exception carrying an EventCode, an observable event
 * over LiveData, and two data holders, one for verify-code timing and one for registration-form
 * checks. Event exposes only observe, so only a holder of MutableEvent can change the value.
 */
package com.privovio.loginlibrary.module.variable

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

/** A failed step of binding a cellphone, with the code to show. */
class BindCellphoneException(val eventCode: EventCode) : Exception(eventCode.name)

/** Something that happened, for the page to observe. */
open class Event<T> {
    /**
     * Protected, so only subclasses reach the LiveData and outside code can only observe.
     */
    protected val liveData = MutableLiveData<T>()

    fun observe(owner: LifecycleOwner, observer: Observer<T>) = liveData.observe(owner, observer)
}

/** An [Event] its owner sets (on the main thread). */
class MutableEvent<T> : Event<T>() {
    var value: T?
        get() = liveData.value
        set(value) {
            // Writes the LiveData directly rather than posting, so a call off the main thread
            // throws.
            liveData.value = value
        }
}

/** How long a sent verify code holds, and how long until it may be sent again. */
data class VerifyData(val verifyCodeDurationMs: Long, val verifyCodeResendIntervalMs: Long)

/** Which fields of a registration form are right. */
data class RegisterCheckInputResult(
    val accountFormatIsCorrect: Boolean,
    val passwordFormatIsCorrect: Boolean,
    val passwordIsEquals: Boolean
)
