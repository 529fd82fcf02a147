/*
 * Keeps the latest SMS verify code in LiveData. receiveSmsCode sets value directly, so it must run
 * on the main thread. Observers of smsCode get each new code, and a new observer gets the last
 * one.
 */
package com.privovio.loginlibrary.view.visitbind.base

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The verify code read from an SMS, shared by the activity that receives it and the page that
 * needs it.
 */
class SmsViewModel(application: Application) : AndroidViewModel(application) {
    private val _smsCode = MutableLiveData<String>()

    val smsCode: LiveData<String>
        get() = _smsCode

    fun receiveSmsCode(code: String) {
        _smsCode.value = code
    }
}
