/*
 * Starts an asynchronous config request for a version string, after storing the caller's AppId on
 * the setting of BackendService.instance. The appId is written before getConfig builds the call,
 * so the call is created only after the setting has changed. Only the version is passed to
 * getConfig itself.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ConfigResponse
import com.privovio.kotlinbackendlib.Variable.AppId

class GetConfigService : GetServiceBase<GetConfigService.GetConfigParam, ConfigResponse>() {
    class GetConfigParam(val version: String, val appId: AppId)

    override fun startGetServiceAsync(param: GetConfigParam) {
        super.startGetServiceAsync(param)
        mClass = ConfigResponse::class.java
        BackendService.instance.let {
            it.setting.appId = param.appId
            mCall = BackendService.mobileService.getConfig(param.version)
            mCall.enqueue(mCallback)
        }
    }
}
