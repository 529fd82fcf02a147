/*
 * Starts one AuthService request and translates its outcome into the caller's two lambdas.
 * Outcomes arrive on the main thread through SimpleImplOnServiceResult, and the request is started
 * under the given ServiceManager. Either lambda may be null, and then that outcome is simply
 * dropped.
 */
package com.privovio.loginlibrary.module.provider.data

import android.content.Context
import com.privovio.loginlibrary.module.provider.rule.AuthProvider
import com.privovio.loginlibrary.module.response.ErrorResponse
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.base.SimpleImplOnServiceResult
import com.privovio.loginlibrary.module.service.mobileservice.normal.AuthService
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import java.net.UnknownHostException

/**
 * Reads the member's plan through [AuthService]; failures are reported under ApiAction.GET_AUTH.
 */
class AuthDataProvider : AuthProvider {
    override fun getAuthFromService(
        context: Context,
        serviceManager: ServiceManager,
        callback: ((AuthService.Authorization) -> Unit)?,
        errorCallback: ((EventCode, ApiAction) -> Unit)?
    ) {
        val service = AuthService()
        service.setResultEvent(object : SimpleImplOnServiceResult<AuthService.Authorization>(context) {
            override fun onCheckResponse(result: AuthService.Authorization) {
                callback?.invoke(result)
            }

            override fun onCheckServerError(error: ErrorResponse.Error) {
                // The backend's own code and message are dropped, so callers see only
                // SERVER_ERROR.
                errorCallback?.invoke(EventCode.SERVER_ERROR, ApiAction.GET_AUTH)
            }

            override fun onCheckException(exception: Exception) {
                // UnknownHostException, raised when the host name cannot be resolved (for example
                // while offline), maps to NETWORK_ERROR; any other exception counts as
                // SERVER_ERROR.
                val eventCode = if (exception is UnknownHostException) EventCode.NETWORK_ERROR else EventCode.SERVER_ERROR
                errorCallback?.invoke(eventCode, ApiAction.GET_AUTH)
            }
        })
        // Unit is passed because this request takes no parameter.
        service.startGetServiceBackgroundThread(Unit, serviceManager)
    }
}
