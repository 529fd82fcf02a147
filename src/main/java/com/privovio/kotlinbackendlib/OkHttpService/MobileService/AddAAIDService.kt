/*
 * Sends the aaid held in GetAaidParam to addDeviceIdentification and decodes only a BaseResponse,
 * using the shared base callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class AddAAIDService : GetServiceBase<AddAAIDService.GetAaidParam, BaseResponse>() {

    override fun startGetServiceAsync(param: GetAaidParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.addDeviceIdentification(param)
        mCall.enqueue(mCallback)
    }

    /**
     * Holds the single aaid value, and the whole object is passed to the API.
     */
    class GetAaidParam(
        val aaid: String
    )
}
