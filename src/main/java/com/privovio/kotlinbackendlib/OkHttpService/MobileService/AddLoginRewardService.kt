/*
 * Sends a login-reward request with no arguments and decodes a plain BaseResponse through the
 * shared callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class AddLoginRewardService : GetServiceBase<Unit, BaseResponse>() {
    /**
     * Unit carries no data, so addLoginReward() takes no arguments.
     */
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.addLoginReward()
        mCall.enqueue(mCallback)
    }
}
