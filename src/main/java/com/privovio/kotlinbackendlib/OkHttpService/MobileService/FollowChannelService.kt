/*
 * Enqueues a follow-channel call for a single channel id on the shared mobile service, and reads
 * the reply as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class FollowChannelService : GetServiceBase<FollowChannelService.FollowChannelParam, BaseResponse>() {

    class FollowChannelParam {
        var channelId: Long = 0
        /**
         * For example, a channelId of 42 gives "channelid=42". An unset id gives "channelid=0".
         */
        override fun toString(): String {
            return "channelid=" + channelId
        }
    }

    override fun startGetServiceAsync(param: FollowChannelParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.followChannel(param)
        mCall.enqueue(mCallback)
    }
}
