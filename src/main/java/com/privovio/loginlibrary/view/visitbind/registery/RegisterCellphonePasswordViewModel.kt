/*
 * Drives the password step of cellphone registration. register asks the repository to change the
 * password, and only when that returns true does checkVerifyCode confirm the cellphone binding. A
 * confirmed binding writes the account, password and login types into the shared preference
 * manager, logs a successful register click and emits registerSuccess. Every false result or
 * failure goes through setError, which logs a failed register click and emits an EventCode on
 * error. Both calls run in sequence inside one coroutine tied to the ViewModel's lifetime.
 */
package com.privovio.loginlibrary.view.visitbind.registery

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.loginlibrary.module.log.LoggerAdapter
import com.privovio.loginlibrary.module.repository.BindCellphoneRepository
import com.privovio.loginlibrary.module.variable.BindCellphoneException
import com.privovio.loginlibrary.module.variable.Event
import com.privovio.loginlibrary.module.variable.MutableEvent
import com.privovio.loginlibrary.module.variable.event.english.Click
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.privovio.tools_android.util.Md5

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 登入類型為手機等於免登入註冊第三步驟(設定密碼), 這裡主要是設定密碼, 並且與後端連線, 更新密碼
 * @property apiParam MemberApiParam, 與後端連線需要夾帶以表示註冊者的身份.
 * @property sharedPreferences LoginLibrarySharedPreferenceManager, 有設定密碼成功後, 會將資料存入.
 * @property repository BindCellphoneRepository, 與後端串接 data source
 */
class RegisterCellphonePasswordViewModel internal constructor(
    private val apiParam: MemberApiParam,
    private val sharedPreferences: LoginLibrarySharedPreferenceManager,
    private val repository: BindCellphoneRepository
) : ViewModel() {
    /**
     * Both event holders are built on first use, either when the view reads error or
     * registerSuccess or when a result is first emitted.
     */
    private val _error by lazy { MutableEvent<EventCode>() }
    private val _registerSuccess by lazy { MutableEvent<Pair<Boolean, String>>() }

    val error: Event<EventCode>
        get() = _error

    /**
     * 手機註冊成功事件, 內部存放 Pair<Boolean, String>, 其中 Boolean 為註冊成功, String 則是 password
     */
    val registerSuccess: Event<Pair<Boolean, String>>
        get() = _registerSuccess

    /**
     * 註冊動作按鈕
     * @param oldPassword String, 現在的密碼
     * @param newPassword String, 新的密碼
     * @param countryCode String, 從前一步驟帶進來的國碼
     * @param cellphone String, 從前一步驟帶進來的手機號碼
     */
    fun register(oldPassword: String, newPassword: String, countryCode: String, cellphone: String) {
        // The coroutine runs in viewModelScope, so clearing the ViewModel cancels whichever
        // repository call is still pending.
        viewModelScope.launch {
            val result = repository.updatePassword(apiParam = apiParam, oldPassword = oldPassword, newPassword = newPassword)
            result.onSuccess {
                if (it) {
                    // This is stored before the binding check runs, so it stays saved even if that
                    // check later returns false or fails.
                    sharedPreferences.guestPassword = Md5(newPassword)
                    // The plus sign is stripped before the binding check, so "+1" becomes "1", and
                    // a code without it passes unchanged.
                    checkVerifyCode(newPassword, countryCode.removePrefix("+"), cellphone)
                } else {
                    setError(EventCode.REGISTER_FAILED)
                }
            }.onFailure {
                // A BindCellphoneException carries its own EventCode, and any other throwable maps
                // to REGISTER_FAILED.
                if (it is BindCellphoneException) {
                    setError(it.eventCode)
                } else {
                    setError(EventCode.REGISTER_FAILED)
                }
            }
        }
    }

    /**
     * 向後端確認手機綁定, 成功後儲存登入資料
     * @param newPassword String, 新設定的密碼
     * @param countryCode String, 前一步驟帶過來的國碼
     * @param cellphone String, 前一步驟帶過來的手機號碼
     */
    private suspend fun checkVerifyCode(newPassword: String, countryCode: String, cellphone: String) {
        // The preference writes and the success event are set on the Main dispatcher.
        withContext(Dispatchers.Main) {
            val result = repository.checkBindCellphone(apiParam = apiParam, countryCode = countryCode, cellphone = cellphone, verifyCode = "")
            result.onSuccess {
                if (it) {
                    LoggerAdapter.logEvent(Click.register(true))
                    sharedPreferences.userAccount = cellphone
                    sharedPreferences.userPassword = newPassword
                    sharedPreferences.nowLoginType = LoginType.AUTO_CELLPHONE
                    sharedPreferences.latestLoginType = LoginType.CELLPHONE
                    sharedPreferences.showUid = ""
                    sharedPreferences.showAccount = cellphone
                    // The Boolean is always true here, since this branch runs only when the
                    // binding check returned true.
                    _registerSuccess.value = it to newPassword
                } else {
                    setError(EventCode.REGISTER_FAILED)
                }
            }.onFailure {
                if (it is BindCellphoneException) {
                    setError(it.eventCode)
                } else {
                    setError(EventCode.REGISTER_FAILED)
                }
            }
        }
    }

    /**
     * 記錄註冊失敗並發出錯誤事件
     * @param eventCode EventCode, 問題代碼
     */
    private fun setError(eventCode: EventCode) {
        // Every failure path logs exactly one failed register click, matching the single success
        // log on the other branch.
        LoggerAdapter.logEvent(Click.register(false))
        _error.value = eventCode
    }
}
