/*
 * Runs four account requests: email login, cellphone login, Facebook login and guest registration.
 * Each one builds a parameter object, attaches an anonymous SimpleImplOnServiceResult and starts
 * the service on a background thread via the supplied ServiceManager. Every error override calls
 * the base implementation first, then turns the failure into an (EventCode, ApiAction) pair for
 * errorCallback. An UnknownHostException always becomes NETWORK_ERROR. Successful responses go to
 * callback unchanged, except Facebook ones, which must carry an accepted responseCode. The three
 * logins also send the notification token from shared preferences; guest registration does not.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context

import com.privovio.backend2.common.service.api.registerguestaccount.RegisterGuestAccountResponse
import com.privovio.loginlibrary.module.provider.rule.LoginProvider
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.response.LoginResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.cellphone.CellphoneLoginService
import com.privovio.loginlibrary.module.service.mobileservice.facebook.FbLoginService
import com.privovio.loginlibrary.module.service.mobileservice.normal.AnonymousRegisterService
import com.privovio.loginlibrary.module.service.mobileservice.normal.LoginService
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.util.LoginLibrarySharedPreferenceManager
import com.facebook.AccessToken

import java.net.UnknownHostException

internal class LoginDataProvider : LoginProvider {
    /**
     * hasMd5 is copied into LoginParam unchanged, so the caller and the service must agree on
     * whether passwordText is already hashed.
     */
    override fun emailLogin(
            accountText: String,
            passwordText: String,
            hasMd5: Boolean,
            context: Context,
            serviceManager: ServiceManager,
            callback: ((loginResponse: LoginResponse) -> Unit)?,
            errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        val service = LoginService()
        // The stored value is sent as read, even if blank. Unlike AddMemberTokenDataProvider, no
        // fresh token is fetched here.
        val notifyToken = LoginLibrarySharedPreferenceManager.getInstance(context).notificationToken
        val param = LoginService.LoginParam(
                accountText,
                passwordText,
                notifyToken,
                hasMd5
        )
        // The base handler runs first in each override, then the error is mapped to an EventCode
        // for ApiAction.EMAIL_LOGIN.
        service.setResultEvent(object : SimpleImplOnServiceResult<LoginResponse>(context) {
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                // The server error's code is not inspected; every one becomes SERVER_ERROR, unlike
                // in getAnonymousAccount.
                errorCallback?.invoke(EventCode.SERVER_ERROR, ApiAction.EMAIL_LOGIN)
            }

            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                val eventCode = if (exception is UnknownHostException) {
                    EventCode.NETWORK_ERROR
                } else {
                    EventCode.SERVER_ERROR
                }

                errorCallback?.invoke(eventCode, ApiAction.EMAIL_LOGIN)
            }

            override fun onCheckResponse(result: LoginResponse) {

                // The response content is not checked, so any parsed LoginResponse counts as
                // success whatever its responseCode.
                callback?.invoke(result)

            }
        })
        service.startGetServiceBackgroundThread(param, serviceManager)
    }

    /**
     * Same flow as emailLogin, but there is no hashing flag and the parameter also carries the
     * appId from ServiceSetting.
     */
    override fun cellPhoneLogin(
            accountText: String,
            passwordText: String,
            context: Context,
            serviceManager: ServiceManager,
            callback: ((loginResponse: LoginResponse) -> Unit)?,
            errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        val param = CellphoneLoginService.CellPhoneLoginParam(
                accountText,
                passwordText,
                LoginLibrarySharedPreferenceManager.getInstance(context).notificationToken,
                ServiceSetting.getInstance().appId
        )
        val service = CellphoneLoginService()
        service.setResultEvent(object : SimpleImplOnServiceResult<LoginResponse>(context) {
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                errorCallback?.invoke(EventCode.SERVER_ERROR, ApiAction.CELLPHONE_LOGIN)
            }

            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                val eventCode = if (exception is UnknownHostException) {
                    EventCode.NETWORK_ERROR
                } else {
                    EventCode.SERVER_ERROR
                }

                errorCallback?.invoke(eventCode, ApiAction.CELLPHONE_LOGIN)
            }

            // As with email login, any LoginResponse reaches callback without a responseCode
            // check.
            override fun onCheckResponse(result: LoginResponse) {

                callback?.invoke(result)
            }
        })
        service.startGetServiceBackgroundThread(param, serviceManager)
    }

    override fun facebookLogin(
            context: Context,
            serviceManager: ServiceManager,
            callback: ((loginResponse: LoginResponse) -> Unit)?,
            errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        // A Facebook sign-in must be active first, because the current AccessToken is read
        // directly and its token string is sent to FbLoginService.
        val fbTokenVariable = AccessToken.getCurrentAccessToken().token
        val notifyToken = LoginLibrarySharedPreferenceManager.getInstance(context).notificationToken
        val param = FbLoginService.FbLoginParam(fbTokenVariable, notifyToken)
        val service = FbLoginService()
        service.setResultEvent(object : SimpleImplOnServiceResult<LoginResponse>(context) {
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                errorCallback?.invoke(EventCode.SERVER_ERROR, ApiAction.FACEBOOK_LOGIN)
            }

            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                val eventCode = if (exception is UnknownHostException) {
                    EventCode.NETWORK_ERROR
                } else {
                    EventCode.SERVER_ERROR
                }

                errorCallback?.invoke(eventCode, ApiAction.FACEBOOK_LOGIN)
            }

            override fun onCheckResponse(result: LoginResponse) {
                // Only responseCode 1, 2 or 110 counts as success. For example, 5 yields
                // FACEBOOK_EMAIL_NOT_GET and 3 yields FACEBOOK_LOGIN_FAILED, and in both cases the
                // return skips callback.
                if (result.responseCode != 1
                        && result.responseCode != 2
                        && result.responseCode != 110) { //FB登入失敗

                    val eventCode = if (result.responseCode == 5) {
                        EventCode.FACEBOOK_EMAIL_NOT_GET
                    } else {
                        EventCode.FACEBOOK_LOGIN_FAILED
                    }

                    errorCallback?.invoke(eventCode, ApiAction.FACEBOOK_LOGIN)
                    return
                }
                callback?.invoke(result)
            }
        })
        service.startGetServiceBackgroundThread(param, serviceManager)
    }

    /**
     * Sends idToken unchanged together with ServiceSetting's appId, and no notification token.
     */
    override fun getAnonymousAccount(
            idToken: String,
            context: Context,
            serviceManager: ServiceManager,
            callback: ((registerGuestAccountResponse: RegisterGuestAccountResponse) -> Unit)?,
            errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        val service = AnonymousRegisterService()
        val param = AnonymousRegisterService.Param(ServiceSetting.getInstance().appId, idToken)
        service.setResultEvent(object : SimpleImplOnServiceResult<RegisterGuestAccountResponse>(context) {
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)

                // Only this method maps the server's error code: 2 to 5 each get their own
                // EventCode, and anything else, such as 1 or 6, falls back to SERVER_ERROR.
                val eventCode = when (error.code) {
                    2 -> EventCode.FIREBASE_ANONYMOUS_TOKEN_VERIFY_FAILED
                    3 -> EventCode.CHECK_CREATED_ACCOUNT_FAILED
                    4 -> EventCode.GET_ANONYMOUS_ACCOUNT_PASSWORD_FAILED
                    5 -> EventCode.ANONYMOUS_REGISTER_FAILED
                    else -> EventCode.SERVER_ERROR
                }
                errorCallback?.invoke(eventCode, ApiAction.GUEST_REGISTER)
            }

            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                val eventCode = if (exception is UnknownHostException) {
                    EventCode.NETWORK_ERROR
                } else {
                    EventCode.SERVER_ERROR
                }
                errorCallback?.invoke(eventCode, ApiAction.GUEST_REGISTER)
            }

            override fun onCheckResponse(result: RegisterGuestAccountResponse) {
                // The registration response is passed on unchecked; this provider keeps nothing
                // from it.
                callback?.invoke(result)
            }
        })
        service.startGetServiceBackgroundThread(param, serviceManager)
    }
}
