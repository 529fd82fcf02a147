/*
 * Requests one channel's details, with needInfo selecting which parts to include. Callers add
 * ChannelNeedInfo values to the param, which sums them into one integer. That integer is sent with
 * the channel id, and the reply is parsed directly as a ChannelInfo.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.Enum.ChannelNeedInfo
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.ChannelInfo

class GetChannelInfoService : GetServiceBase<GetChannelInfoService.ChannelInfoParam, ChannelInfo>() {

    override fun startGetServiceAsync(param: ChannelInfoParam) {
        super.startGetServiceAsync(param)

        mClass = ChannelInfo::class.java
        mCall =  BackendService.mobileService.getChannelInfo(param)
        mCall.enqueue(mCallback)
    }

    class ChannelInfoParam {
        var channelId : Long = 0
        /**
         * Holds the running sum of the selected ChannelNeedInfo values. It starts at 0 and is
         * never reset.
         */
        private var needInfo : Int = 0

        fun addNeedInfo(vararg fields : ChannelNeedInfo) {
            for (type in fields) {
                // The values are added rather than combined with OR. Values 1 and 4 give 5, but
                // the same value passed twice is counted twice, so 4 and 4 give 8.
                this.needInfo += type.value
            }
        }

        /**
         * Accumulates in the same way as the vararg overload, and adds on top of any earlier
         * calls.
         */
        fun addNeedInfo(fields : List<ChannelNeedInfo>){
            for (type in fields) {
                this.needInfo += type.value
            }
        }

        fun getParam() : String
            = "channelid=${channelId}&NeedInfo=${needInfo}"
    }
}
