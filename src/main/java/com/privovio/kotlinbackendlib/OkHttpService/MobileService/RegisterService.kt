/*
 * Registers an account by passing RegisterParam to mobileService.register. The reply is read as a
 * plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 註冊
 *
 */
class RegisterService : GetServiceBase<RegisterService.RegisterParam, BaseResponse>() {
    override fun startGetServiceAsync(param: RegisterParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.register(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For 註冊 需要的參數
     */
    class RegisterParam {
        /**
         * Both account and password default to an empty string. Nothing here rejects empty values
         * before they are sent.
         */
        var account = ""

        var password = ""
    }
}
