/*
 * Asks the backend whether today's login reward has already been sent to the user. The JSON reply
 * is parsed into HasSentLoginRewardTodayResponse, and the request takes no parameters.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName

/**
 * 查用戶是否已領取今日登入獎勵
 *
 */
class HasSentLoginRewardTodayService : GetServiceBase<Unit, HasSentLoginRewardTodayService.HasSentLoginRewardTodayResponse>() {
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = HasSentLoginRewardTodayResponse::class.java
        mCall = BackendService.mobileService.hasSentLoginRewardToday()
        mCall.enqueue(mCallback)
    }

    /**
     * For API返回的json 轉型
     */
    class HasSentLoginRewardTodayResponse {
        /**
         * Maps the HasSent key. The field stays false if the reply omits it, so a missing key
         * reads as "not sent".
         */
        @SerializedName("HasSent")
        var hasSent = false
    }

}
