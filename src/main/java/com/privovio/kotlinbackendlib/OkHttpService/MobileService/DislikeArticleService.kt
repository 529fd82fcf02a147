/*
 * Enqueues a dislike-article call built from a one-field parameter on the shared mobile service,
 * and reads the reply as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class DislikeArticleService : GetServiceBase<DislikeArticleService.DislikeArticleServiceParam, BaseResponse>() {

    /**
     * As a data class, its equality and toString come from articleId alone.
     */
    data class DislikeArticleServiceParam(val articleId: Long)

    override fun startGetServiceAsync(param: DislikeArticleServiceParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.dislikeArticle(param)
        mCall.enqueue(mCallback)
    }
}
