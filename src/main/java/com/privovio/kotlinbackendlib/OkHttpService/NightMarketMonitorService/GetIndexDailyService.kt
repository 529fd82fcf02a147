/*
 * Requests the daily index data from the night-market monitor backend, taking no parameters, and
 * reports it as a GetIndexDailyResponse. The base start runs first, and mClass is assigned before
 * the call is enqueued on the shared mCallback, so it is already set when any response arrives.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NightMarketMonitorService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetIndexDailyResponse
import java.io.IOException

/**
 * 取得大盤指數
 */
class GetIndexDailyService : GetServiceBase<Unit, GetIndexDailyResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetIndexDailyResponse::class.java
        mCall = BackendService.nightMarketMonitorService.getIndexDaily()
        mCall.enqueue(mCallback)
    }
}
