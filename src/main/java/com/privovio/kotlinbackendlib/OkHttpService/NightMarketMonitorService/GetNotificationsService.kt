/*
 * Fetches the notification list for the commKey the caller passes in Param and reports it as a
 * GetNotificationsResponse. The key goes to the backend call unchanged; the base start runs first,
 * and mClass is set before the call is enqueued on the shared mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.NightMarketMonitorService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetNotificationsResponse
import java.io.IOException

/**
 * 提醒清單
 */
class GetNotificationsService : GetServiceBase<GetNotificationsService.Param, GetNotificationsResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Param) {
        super.startGetServiceAsync(param)
        mClass = GetNotificationsResponse::class.java
        mCall = BackendService.nightMarketMonitorService.getNotifications(param.commKey)
        mCall.enqueue(mCallback)
    }

    class Param(val commKey: String)
}
