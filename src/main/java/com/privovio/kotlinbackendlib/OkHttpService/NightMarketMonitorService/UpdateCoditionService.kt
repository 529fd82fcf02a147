/*
 * Switches notifications on or off through putCodition and reports the reply as a
 * GetConditionResponse, the same type GetConditionService receives. Param.isNotifyOn is passed
 * straight to the backend call; the base start runs first, and mClass is set before the call is
 * enqueued with mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NightMarketMonitorService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetConditionResponse
import java.io.IOException

/**
 * 通知開關
 */
class UpdateCoditionService : GetServiceBase<UpdateCoditionService.Param, GetConditionResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Param) {
        super.startGetServiceAsync(param)
        mClass = GetConditionResponse::class.java
        mCall = BackendService.nightMarketMonitorService.putCodition(param.isNotifyOn)
        mCall.enqueue(mCallback)
    }

    class Param(val isNotifyOn : Boolean)
}
