/*
 * Sends an article id with a points value to addInterestedInArticleInfo and decodes a plain
 * BaseResponse through the shared callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class AddInterestedInArticleInfoService : GetServiceBase<AddInterestedInArticleInfoService.AddInterestedInArticleInfoServiceParam, BaseResponse>() {
    /**
     * Being a data class, this gets equals, hashCode and toString built from articleId and points.
     */
    data class AddInterestedInArticleInfoServiceParam(
        val articleId: Long,
        val points: Int
    )

    /**
     * The whole param object is passed to the API, not its separate fields.
     */
    override fun startGetServiceAsync(param: AddInterestedInArticleInfoServiceParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.addInterestedInArticleInfo(param)
        mCall.enqueue(mCallback)
    }
}
