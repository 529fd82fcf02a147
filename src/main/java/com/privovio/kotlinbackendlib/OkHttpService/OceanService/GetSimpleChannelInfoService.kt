/*
 * Queues the simple-channel-info request: after the base class's own start step, it sets the
 * response type to parse, builds the call from the param, and hands the call to mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

/**
 * 取得頻道的簡單資訊
 */
class GetSimpleChannelInfoService: GetServiceBase<GetSimpleChannelInfoParam, GetSimpleChannelInfoResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetSimpleChannelInfoParam) {
        super.startGetServiceAsync(param)
        this.mClass = GetSimpleChannelInfoResponse::class.java
        this.mCall = BackendService.oceanService.getSimpleChannelInfo(param)
        // The !! throws a NullPointerException if the call assigned just above is null.
        this.mCall!!.enqueue(this.mCallback)
    }
}
