/*
 * Sends receipt data to androidReCheckReceipt and decodes the reply as AuthResponse instead of a
 * plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.AuthResponse

class AndroidReCheckReceiptService : GetServiceBase<AndroidReCheckReceiptService.AndroidReCheckReceiptParam, AuthResponse>() {
    /**
     * Wraps one receipt string.
     */
    class AndroidReCheckReceiptParam(val receiptData: String)

    override fun startGetServiceAsync(param: AndroidReCheckReceiptParam) {
        super.startGetServiceAsync(param)
        mClass = AuthResponse::class.java
        /**
         * Only the receiptData string is passed, not the wrapper object.
         */
        mCall = BackendService.mobileService.androidReCheckReceipt(param.receiptData)
        mCall.enqueue(mCallback)
    }
}
