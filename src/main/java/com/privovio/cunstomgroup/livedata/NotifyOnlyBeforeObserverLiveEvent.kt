package com.privovio.cunstomgroup.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import java.util.Calendar
import java.util.Locale

/**
 * 此類別解決在LiveData 的 AfterObserver 會被下次執行Ex:
 * 1. 發出event -> 3. 進入該A頁 打event-> 5 靜靜進入B頁 -> 6 當初打的event 又會被再消費一次 會算重二次
 * 實際上是不能重複的一次 就只會消費一次
 *
 * 此類別就只會通知在after 的那一筆事件
 */
abstract class NotifyOnlyBeforeObserverLiveEvent<T>:LiveData<T>() {

    /**
     * Starts at construction time, so a value set before any observer registers is never delivered
     * to it.
     */
    private var eventOccurTime:Calendar = Calendar.getInstance(Locale.TAIWAN)

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // 在observe的時候 先記錄當時間
        super.observe(owner, object :Observer<T>{
            // Captured once per registration, so each observer has its own cut-off time.
            val initCalendar = Calendar.getInstance(Locale.TAIWAN)//該observer註冊時間
            override fun onChanged(data: T?) {
                // 如果該eventOccurTime 在 註冊時間後 才消費
                if(eventOccurTime.after(initCalendar)){
                    observer.onChanged(data)
                }
            }
        })
    }

    /**
     * Fires the event with no payload; observers receive null.
     */
    fun call() {
        setValue(null)
    }

    /**
     * The timestamp must be updated before super.setValue, because observers are notified
     * synchronously inside it and compare against it.
     */
    override fun setValue(value: T?) {
        eventOccurTime = Calendar.getInstance(Locale.TAIWAN)
        super.setValue(value)
    }
}
