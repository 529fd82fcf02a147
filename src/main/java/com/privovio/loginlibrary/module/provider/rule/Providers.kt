/*
 * Declares the contracts that the login flow calls for its backend and Facebook steps. Data
 * providers such as AuthDataProvider and AddAaidDataProvider, or a screen such as
 * FbCallbackActivity, can stand behind them, and the flow never needs to know which.
 */
package com.privovio.loginlibrary.module.provider.rule

import android.content.Context
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.mobileservice.normal.AuthService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

/** Registers this device's advertising id with the member. */
interface AddAaidProvider {
    fun addAaid(context: Context)
}

/** Registers the push token with the member. */
interface AddMemberTokenProvider {
    fun setNotifyToken(context: Context)
}

/** Reads the member's plan. */
interface AuthProvider {
    /**
     * Both callbacks default to null, so a caller may start the request and ignore its result, its
     * failure or both.
     */
    fun getAuthFromService(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((AuthService.Authorization) -> Unit)? = null,
        errorCallback: ((EventCode, ApiAction) -> Unit)? = null
    )
}

/**
 * Signs in to Facebook: [onSuccess] once a Facebook access token is there, else [onError] with
 * the login type, false, and why.
 */
interface FaceBookLoginProvider {
    /**
     * FbCallbackActivity implements this through the Facebook SDK's LoginManager.
     */
    fun fbLogin(
        onSuccess: () -> Unit,
        onError: (type: LoginType, isSuccess: Boolean, eventCode: EventCode, apiCode: ApiAction) -> Unit
    )
}
