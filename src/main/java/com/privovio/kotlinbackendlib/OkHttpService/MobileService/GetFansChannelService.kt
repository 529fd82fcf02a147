/*
 * Starts an asynchronous request for a channel's fans and expects a ChannelsResponse. Its
 * parameter object is immutable and is passed whole to getFansChannel after the base setup.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ChannelsResponse

class GetFansChannelService : GetServiceBase<GetFansChannelService.GetFansChannelParam, ChannelsResponse>() {
    class GetFansChannelParam(val channelId: Long, val needInfo: Int, val skipCount: Int, val fetchCount: Int) {
        /**
         * Keys here are camelCase, and every pair except the last ends with "&". For example,
         * channelId 5, needInfo 1, skipCount 0 and fetchCount 20 give
         * "channelId=5&needInfo=1&skipCount=0&fetchCount=20".
         */
        val getParam: String get(){
            val sb = StringBuilder()
            sb.append("channelId=$channelId&")
            sb.append("needInfo=$needInfo&")
            sb.append("skipCount=$skipCount&")
            sb.append("fetchCount=$fetchCount")
            return sb.toString()
        }
    }

    override fun startGetServiceAsync(param: GetFansChannelParam) {
        super.startGetServiceAsync(param)
        mClass = ChannelsResponse::class.java
        mCall = BackendService.mobileService.getFansChannel(param)
        mCall.enqueue(mCallback)
    }
}
