/*
 * Sends a tip for an article through mobileService.giveArticleTip. The parameter object is passed
 * through whole, and the reply is read as a plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 鼓勵達人
 *
 */
class GiveArticleTipService : GetServiceBase<GiveArticleTipService.GiveArticleTipParam, BaseResponse>() {
    override fun startGetServiceAsync(param: GiveArticleTipParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.giveArticleTip(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For 鼓勵達人 需要的參數
     */
    class GiveArticleTipParam {

        /**
         * Defaults to 0, and this class does no checking. The caller must set a real article id
         * before starting the request.
         */
        var articleId: Long = 0

        /**
         * The tip amount is sent as given. Neither zero nor a negative value is rejected here.
         */
        var tip = 0
    }

}
