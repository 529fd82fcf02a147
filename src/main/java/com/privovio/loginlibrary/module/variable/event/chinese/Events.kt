/*
 * Login events with Chinese names, built on LoginEvent with an empty parameter map unless named
 * parameters are given.
 */
package com.privovio.loginlibrary.module.variable.event.chinese

import com.privovio.loginlibrary.module.log.LoginEvent
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode

/** An event under its Chinese name. */
open class LoginChineseEvent(name: String, parameters: Map<String, String> = emptyMap()) :
    LoginEvent(name, parameters)

/**
 * Fixed name and no parameters; each instance is a new event object.
 */
class HomeChinese : LoginChineseEvent("進入APP首頁")

object ClickChinese {
    /**
     * A fresh event on every call, with no parameters.
     */
    fun onRegisterForFacebookCancel() = LoginChineseEvent("註冊頁_點擊Facebook登入_取消")
}

/**
 * Parameters hold the call's action string and the error code's number as text, under Chinese keys
 * rather than the English file's errorCode.
 */
class LoginFailChinese(apiAction: ApiAction, errorCode: ErrorCode) :
    LoginChineseEvent("登入失敗", mapOf("api" to apiAction.getAction(), "錯誤碼" to errorCode.code.toString()))
