/*
 * Sends a purchase-history string to the mobile backend and reports the outcome as an AuthResponse
 * through the shared mCallback. The caller wraps the string in VerifyPurchaseHistoryParam;
 * startGetServiceAsync calls the base version first, records the expected response type in mClass,
 * then builds and enqueues the call.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.AuthResponse
import java.io.IOException

class VerifyPurchaseHistoryService : GetServiceBase<VerifyPurchaseHistoryService.VerifyPurchaseHistoryParam, AuthResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: VerifyPurchaseHistoryService.VerifyPurchaseHistoryParam) {
        super.startGetServiceAsync(param)
        mClass = AuthResponse::class.java
        mCall = BackendService.mobileService.verifyPurchaseHistory(param.purchaseHistory)
        mCall.enqueue(mCallback)
    }

    class VerifyPurchaseHistoryParam(val purchaseHistory: String)
}
