/*
 * Keeps the current authorization level and its expiry date, filling both by asking an
 * AuthProvider to fetch the authorization from the service. Until a fetch succeeds, authType stays
 * FREE and expiredTime keeps its default. The two fields change only inside the success lambda,
 * and callback fires after both are set, so a caller reading them in callback sees the new values.
 */
package com.privovio.loginlibrary.module.manager

import android.content.Context
import com.privovio.loginlibrary.module.provider.data.AuthDataProvider
import com.privovio.loginlibrary.module.provider.rule.AuthProvider
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.AuthType
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode
import java.text.SimpleDateFormat
import java.util.Locale

class AuthManager(private val authProvider: AuthProvider = AuthDataProvider()) {
    var authType = AuthType.FREE
        private set

    var expiredTime = "1970/01/01"

    fun getAuthFromService(
        context: Context,
        serviceManager: ServiceManager,
        callback: (() -> Unit)? = null,
        errorCallback: ((EventCode, ApiAction) -> Unit)? = null
    ) {
        authProvider.getAuthFromService(
            context,
            serviceManager,
            { authorization ->
                authType = AuthType.fromState(authorization.state)
                // Locale.US keeps the digits and separators independent of the device locale,
                // giving text in the same year/month/day pattern as the default value.
                expiredTime = SimpleDateFormat("yyyy/MM/dd", Locale.US).format(authorization.expireDate)
                callback?.invoke()
            },
            errorCallback
        )
    }
}
