/*
 * Named login events for logging. Each factory returns a new LoginEvent whose name groups the
 * outcome and whose parameters tell which way the member came in. Login and auto-login successes
 * each share one name across all login types and differ only in the "type" value, so a log reader
 * must split them by that parameter. Auto-login events carry no account.
 */
package com.privovio.loginlibrary.module.variable.event.english

import com.privovio.loginlibrary.module.log.LoginEvent
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode

/** The first-use page is shown. */
class Home : LoginEvent("Home")

object Click {
    /**
     * isSuccess goes out as the text "true" or "false".
     */
    fun register(isSuccess: Boolean) = LoginEvent("Click_Register", mapOf("isSuccess" to isSuccess.toString()))
    fun onRegisterForFacebookCancel() = LoginEvent("Click_RegisterForFacebook_Cancel")
}

object Login {
    /**
     * The four success factories differ only in the type value; "account" holds whatever the
     * caller passed: the email, cellphone, Facebook email or guest account.
     */
    fun successByEmail(account: String) = LoginEvent("Login_Success", mapOf("type" to "Email", "account" to account))
    fun successByMobile(cellphone: String) = LoginEvent("Login_Success", mapOf("type" to "Mobile", "account" to cellphone))
    fun successByFacebook(email: String) = LoginEvent("Login_Success", mapOf("type" to "Facebook", "account" to email))
    fun successByGuest(account: String) = LoginEvent("Login_Success", mapOf("type" to "Guest", "account" to account))
}

object AutoLogin {
    /**
     * No account parameter, unlike the manual logins above.
     */
    fun successByEmail() = LoginEvent("AutoLogin_Success", mapOf("type" to "Email"))
    fun successByMobile() = LoginEvent("AutoLogin_Success", mapOf("type" to "Mobile"))
    fun successByFacebook() = LoginEvent("AutoLogin_Success", mapOf("type" to "Facebook"))
    fun successByGuest() = LoginEvent("AutoLogin_Success", mapOf("type" to "Guest"))
}

object Register {
    /**
     * The only registration success defined here is the Facebook one.
     */
    fun successByFacebook(email: String) = LoginEvent("Register_Success", mapOf("type" to "Facebook", "account" to email))
}

/** A login failed: which call, with which code. */
class LoginFail(apiAction: ApiAction, errorCode: ErrorCode) :
    LoginEvent("Login_Fail", mapOf("api" to apiAction.getAction(), "errorCode" to errorCode.code.toString()))
