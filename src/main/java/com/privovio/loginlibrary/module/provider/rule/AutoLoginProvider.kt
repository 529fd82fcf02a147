/*
 * Declares the automatic-login contract: given a Context and ServiceManager, an implementation
 * reports an AuthTokenStatus through callback, or an EventCode and ApiAction through
 * errorCallback, both defaulting to null.
 */
package com.privovio.loginlibrary.module.provider.rule

import android.content.Context
import com.privovio.backend2.common.service.api.checkauthlife.AuthTokenStatus
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

interface AutoLoginProvider {
    fun autoLogin(
        context: Context,
        serviceManager : ServiceManager,
        callback: ((AuthTokenStatus) -> Unit)? = null,
        errorCallback: ((EventCode, ApiAction)->Unit)? = null
    )
}
