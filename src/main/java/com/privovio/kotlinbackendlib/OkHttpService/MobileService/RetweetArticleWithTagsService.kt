/*
 * Queues the mobileService.retweetArticleWithTags request for one article id plus a content
 * string, with the reply typed as BaseResponse and handed to mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class RetweetArticleWithTagsService : GetServiceBase<RetweetArticleWithTagsService.RetweetArticleWithTagsParam, BaseResponse>() {

    data class RetweetArticleWithTagsParam(
        val articleId: Long,
        val content: String
    )

    override fun startGetServiceAsync(param: RetweetArticleWithTagsParam) {
        /**
         * The base call runs first, then the response class is set, and only after that is the
         * call queued.
         */
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.retweetArticleWithTags(param)
        mCall.enqueue(mCallback)
    }
}
