/*
 * LiveData that delivers each value once. An always-on inner observer raises a pending flag on
 * every set, and each lifecycle observer passes a value on only if it clears that flag first.
 */
package com.privovio.community.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A LiveData whose each value is handed to an observer once: an error or a target to open is not
 * shown again when the view comes back.
 */
open class Event<T> : MutableLiveData<T>() {
    private val pending = AtomicBoolean(false)

    init {
        // Registered first, so it hears each new value before the observers below.
        super.observeForever { pending.set(true) }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // The flag is shared, so with several observers only the first to see a value gets it.
        super.observe(owner, Observer { value ->
            if (pending.compareAndSet(true, false)) observer.onChanged(value)
        })
    }
}

/**
 * An [Event] its owner sets; the owner hands it on as an [Event].
 */
class MutableEvent<T> : Event<T>()

fun <T> eventMutableLiveDataOf(): MutableEvent<T> = MutableEvent()
