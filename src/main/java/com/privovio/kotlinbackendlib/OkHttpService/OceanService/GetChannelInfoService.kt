/*
 * Starts a channel-info request. After the base setup runs, it stores the response class and the
 * call in inherited fields, then enqueues that call with the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

/**
 * 取得論壇資訊
 */
class GetChannelInfoService : GetServiceBase<GetChannelInfoParam, GetChannelInfoResponse>() {
    override fun startGetServiceAsync(param: GetChannelInfoParam) {
        super.startGetServiceAsync(param)
        mClass = GetChannelInfoResponse::class.java
        mCall = BackendService.oceanService.getChannelInfo(param)
        // Enqueued last, after both fields are set.
        mCall.enqueue(mCallback)
    }
}
