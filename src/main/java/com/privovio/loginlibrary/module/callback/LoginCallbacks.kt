/*
 * Declares the interfaces through which the login library reaches the host app and its screens.
 * The listeners that the app supplies extend Parcelable, so they can travel inside an Intent's
 * extras to LoginLibraryMainActivity. The remaining interfaces are implemented by screens or by
 * callers of the flow. Failures are described by the same pair throughout: an EventCode or
 * ErrorCode, plus the ApiAction that failed.
 */
package com.privovio.loginlibrary.module.callback

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import com.privovio.loginlibrary.module.variable.LoginResultInfo
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ErrorCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

/** The app's own handling of a successful login, carried in LoginLibraryMainActivity's bundle. */
interface IDealLoginSuccess : Parcelable {
    fun dealLoginSuccess(context: Context, loginResultInfo: LoginResultInfo)
}

/** The app's listener of the login pages, carried in LoginLibraryMainActivity's bundle. */
interface OnLoginResultListener : Parcelable {
    /**
     * error and apiAction may be null, and implementations must allow for that.
     */
    fun onLoginComplete(type: LoginType, isSuccess: Boolean, error: ErrorCode?, apiAction: ApiAction?)
    fun onLoginSuccessResult(resultInfo: LoginResultInfo)
    fun onFirstGoToBlankLoginPage()
    fun onFirstUseApp()
    fun onHomeGoToRegistry()
    fun onHomeGoToLogin()
    fun onNewGoToRegistryPage()
    fun onGoToForgotPassword()
}

/** The app's listener of registration, carried in LoginLibraryMainActivity's bundle. */
interface OnRegisterResultListener : Parcelable {
    fun onRegisterFacebookSuccess()
}

/** The app's listener of the forgot-password page, carried in LoginLibraryMainActivity's bundle. */
interface OnForgotPasswordResultListener : Parcelable

/** What the login flow asks of the screen that runs it. */
interface IDoWithLogin {
    fun startLoading()
    fun closeLoading()
    /**
     * Takes the same EventCode and ApiAction pair that providers such as AuthDataProvider pass to
     * their error callbacks.
     */
    fun showCustomDialog(code: EventCode, apiAction: ApiAction)
    fun startActivityIntent(intent: Intent)
}

/** Results of LoginModule's flows for a caller without screens. */
interface OnLoginFlowResult {
    /**
     * The first pair reports the login itself and the second the member information; each failure
     * carries its EventCode and ApiAction.
     */
    fun onLoginSuccess(type: LoginType)
    fun onLoginError(type: LoginType, eventCode: EventCode, apiAction: ApiAction)
    fun onReadyForMemberInfo(type: LoginType)
    fun onErrorForMemberInfo(type: LoginType, eventCode: EventCode, apiAction: ApiAction)
}

/** A page that handles the back key itself when [dealBackPressedSelf] says so. */
interface IDealBackPressed {
    fun dealBackPressedSelf(): Boolean
    fun onBackPressed()
}

/** Gets the consent intent of an SMS that holds a verify code. */
interface IHandleSmsBroadcast {
    /**
     * SmsMessageConsentReceiver calls this with the consent intent, which the screen can hand on
     * to SmsVerifyUtil.handleSmsIntent.
     */
    fun handleIntent(intent: Intent)
}

/** The buttons of CustomDialogFragment. */
interface OnCustomDialogDismissListener {
    /**
     * Every button passes the success flag, ErrorCode and ApiAction, so a single listener can tell
     * the outcomes apart.
     */
    fun onConfirmClick(isSuccess: Boolean, errorCode: ErrorCode, apiAction: ApiAction)
    fun onCancelClick(isSuccess: Boolean, errorCode: ErrorCode, apiAction: ApiAction)
    fun onDismiss(isSuccess: Boolean, errorCode: ErrorCode, apiAction: ApiAction)
}

/** An observer of VerifyManager's SMS messages. */
interface OnSmsMessageReceived
