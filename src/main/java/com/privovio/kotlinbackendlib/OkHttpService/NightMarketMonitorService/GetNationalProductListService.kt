/*
 * Fetches the national product list from the night-market monitor backend and reports it as a
 * GetNationalProductListResponse. Like the other parameterless services here, it calls the base
 * start, records the response type in mClass, and only then enqueues the call with the shared
 * mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NightMarketMonitorService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetNationalProductListResponse
import java.io.IOException

class GetNationalProductListService : GetServiceBase<Unit, GetNationalProductListResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = GetNationalProductListResponse::class.java
        mCall = BackendService.nightMarketMonitorService.getNationalProductList()
        mCall.enqueue(mCallback)
    }
}
