/*
 * Likes an article by id. The generic Any entry point converts its input to Long and delegates to
 * the typed overload, which builds and enqueues the call.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 對指定文章按讚
 *
 */
class LikeArticleService : GetServiceBase<Any, BaseResponse>() {
    /**
     * Accepts any Number: an Int 7 becomes 7L. Any other type, including a String, throws
     * ClassCastException at the cast.
     */
    override fun startGetServiceAsync(param: Any) {
        startGetServiceAsync((param as Number).toLong())
    }

    /**
     * 對指定文章按讚
     */
    fun startGetServiceAsync(param: Long) {
        // Passes the Long up as the base class's Any parameter. The id reaches
        // mobileService.likeArticle unchanged.
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.likeArticle(param)
        mCall.enqueue(mCallback)
    }
}
