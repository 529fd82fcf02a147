/*
 * Requests the night-market monitor's condition data, taking no parameters, and reports it as a
 * GetConditionResponse. startGetServiceAsync calls the base version first, then sets mClass to
 * that response type before enqueuing the call with the shared mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NightMarketMonitorService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetConditionResponse
import java.io.IOException

/**
 * 主題式狀態取得
 */
class GetConditionService : GetServiceBase<Unit, GetConditionResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetConditionResponse::class.java
        mCall = BackendService.nightMarketMonitorService.getCondition()
        mCall.enqueue(mCallback)
    }
}
