/*
 * Tells the backend to leave a channel, using the channel id held in LeaveChannelParam. The result
 * is read as a plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 離開頻道
 *
 */
class LeaveChannelService : GetServiceBase<LeaveChannelService.LeaveChannelParam, BaseResponse>() {
    /**
     * The whole param object goes to mobileService.leaveChannel.
     */
    override fun startGetServiceAsync(param: LeaveChannelParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.leaveChannel(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For 離開頻道 需要的參數
     */
    class LeaveChannelParam {

        var channelId: Long = 0

        /**
         * Renders the id with a lowercase "channelid" key. For example, channelId 42 gives
         * "channelid=42".
         */
        override fun toString(): String = "channelid=$channelId"
    }
}
