/*
 * Enqueues a forget-password call for the given String on the shared mobile service. The reply is
 * read as a plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class ForgetPasswordService: GetServiceBase<String,BaseResponse>() {
    override fun startGetServiceAsync(param : String){
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.forgetPassword(param)
        mCall.enqueue(mCallback)
    }
}
