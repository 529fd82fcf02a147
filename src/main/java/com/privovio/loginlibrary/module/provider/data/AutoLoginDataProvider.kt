/*
 * Asks AuthLifeService for an AuthTokenStatus on a background thread through the supplied
 * ServiceManager, and reports the outcome through one of two nullable callbacks. Server errors,
 * exceptions and a response whose isLegal is false all go to errorCallback with
 * ApiAction.AUTO_LOGIN. Only a response that passes the isLegal check reaches callback. If the
 * matching callback is null, that outcome is dropped.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context

import com.privovio.backend2.common.service.api.checkauthlife.AuthTokenStatus
import com.privovio.loginlibrary.module.provider.rule.AutoLoginProvider
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.normal.AuthLifeService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

import java.net.UnknownHostException

internal class AutoLoginDataProvider : AutoLoginProvider {
    override fun autoLogin(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((authTokenStatus: AuthTokenStatus) -> Unit)?,
        errorCallback: ((eventCode: EventCode, apiAction: ApiAction) -> Unit)?
    ) {
        val service = AuthLifeService()
        service.setResultEvent(object : SimpleImplOnServiceResult<AuthTokenStatus>(context) {
            // Every server error, whatever its content, is reported as NOT_ACTION after the base
            // handler has run.
            override fun onCheckServerError(error: ErrorResponse.Error) {
                super.onCheckServerError(error)
                errorCallback?.invoke(EventCode.NOT_ACTION, ApiAction.AUTO_LOGIN)
            }

            override fun onCheckException(exception: Exception) {
                super.onCheckException(exception)
                // Only UnknownHostException counts as a network failure. Every other exception is
                // reported as NOT_ACTION, the same code a server error gets.
                val eventCode = if (exception is UnknownHostException) {
                    EventCode.NETWORK_ERROR
                } else {
                    EventCode.NOT_ACTION
                }
                errorCallback?.invoke(eventCode, ApiAction.AUTO_LOGIN)
            }

            override fun onCheckResponse(result: AuthTokenStatus) {
                // The check uses == false, so only an explicit false is rejected. Any other value,
                // including null if the type allows it, goes on to callback.
                if (result.isLegal == false) {
                    //登入不合法
                    errorCallback?.invoke(EventCode.NOT_ACTION, ApiAction.AUTO_LOGIN)
                    return
                }

                callback?.invoke(result)
            }
        })
        // Unit is the parameter, so no caller data goes into this request.
        service.startGetServiceBackgroundThread(Unit, serviceManager)
    }
}
