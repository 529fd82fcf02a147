/*
 * Enqueues a delete-custom-group call for the Int passed in on the shared mobile service. The
 * reply is read as a plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class DeleteCustomGroupService: GetServiceBase<Int,BaseResponse>() {
    override fun startGetServiceAsync(param : Int){
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.deleteCustomGroup(param)
        mCall.enqueue(mCallback)
    }
}
