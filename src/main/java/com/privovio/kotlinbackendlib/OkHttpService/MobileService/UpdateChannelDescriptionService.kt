/*
 * Queues mobileService.updateChannelDescription with an UpdateDescriptionParam holding one mutable
 * description, reading the reply as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class UpdateChannelDescriptionService : GetServiceBase<UpdateChannelDescriptionService.UpdateDescriptionParam, BaseResponse>() {
    class UpdateDescriptionParam {
        /**
         * Starts empty, so callers set it before starting the request.
         */
        var description = ""
        /**
         * Renders as "description=" plus the raw text, so "Hello" gives "description=Hello";
         * nothing is escaped.
         */
        override fun toString(): String {
            return "description=$description"
        }
    }

    override fun startGetServiceAsync(param: UpdateDescriptionParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.updateChannelDescription(param)
        mCall.enqueue(mCallback)
    }
}
