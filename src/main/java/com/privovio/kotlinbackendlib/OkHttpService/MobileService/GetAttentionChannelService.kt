/*
 * Loads channels related to a given channel with paging, parsing the reply as a ChannelsResponse.
 * The param class also builds an equivalent query string from its four values.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ChannelsResponse

class GetAttentionChannelService : GetServiceBase<GetAttentionChannelService.GetAttentionChannelParam, ChannelsResponse>() {

    override fun startGetServiceAsync(param: GetAttentionChannelParam) {
        super.startGetServiceAsync(param)

        mClass = ChannelsResponse::class.java
        mCall =  BackendService.mobileService.getAttentionChannel(param)
        mCall.enqueue(mCallback)
    }

    class GetAttentionChannelParam(val channelId:Long, val needInfo:Int,
                                   val skipCount:Int, val fetchCount:Int) {

        /**
         * Computed once when the object is built, which is safe here because all four inputs are
         * vals. For example, channelId=5, needInfo=1, skipCount=0, fetchCount=20 gives
         * "channelId=5&needInfo=1&skipCount=0&fetchCount=20".
         */
        val getParam
                = "channelId=$channelId&needInfo=$needInfo&skipCount=$skipCount&fetchCount=$fetchCount"
    }
}
