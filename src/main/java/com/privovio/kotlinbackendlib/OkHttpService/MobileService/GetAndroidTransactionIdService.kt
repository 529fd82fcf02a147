/*
 * Asks the backend for a transaction id with a parameterless GET and parses the reply into a
 * BaseResponse subtype that carries the id.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName
import kotlin.Unit

class GetAndroidTransactionIdService : GetServiceBase<Unit, GetAndroidTransactionIdService.GetAndroidTransactionIdResponse>() {

    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)

        mClass = GetAndroidTransactionIdResponse::class.java
        mCall = BackendService.mobileService.getAndroidTransactionId()
        mCall.enqueue(mCallback)
    }

    class GetAndroidTransactionIdResponse : BaseResponse() {

        @SerializedName("TransactionId")
        var transactionId: Long = 0
            private set
    }
}
