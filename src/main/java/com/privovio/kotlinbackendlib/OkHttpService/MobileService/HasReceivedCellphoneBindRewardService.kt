/*
 * Asks the backend whether the cellphone-binding reward has already been claimed. The JSON reply
 * is parsed into HasReceivedCellphoneBindRewardResponse, and the request needs no input.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

/**
 * 檢查是否已領取綁定手機獎勵
 *
 */
class HasReceivedCellphoneBindRewardService : GetServiceBase<Unit, HasReceivedCellphoneBindRewardService.HasReceivedCellphoneBindRewardResponse>() {
    /**
     * Calls the base class first, then sets mClass, and only then enqueues the call. This way the
     * response type is in place before mCallback can run.
     */
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = HasReceivedCellphoneBindRewardResponse::class.java
        mCall = BackendService.mobileService.hasReceivedCellphoneBindReward()
        mCall.enqueue(mCallback)
    }

    /**
     * For API返回的json 轉型
     */
    class HasReceivedCellphoneBindRewardResponse {

        /**
         * Maps the HasReceived key. The field stays false if the key is absent.
         */
        @SerializedName("HasReceived")
        var hasReceived = false
    }
}
