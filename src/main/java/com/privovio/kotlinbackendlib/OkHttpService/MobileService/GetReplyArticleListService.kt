/*
 * Fetches the reply list of a forum article by its numeric id, parsed as ForumArticleResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ForumArticleResponse

class GetReplyArticleListService : GetServiceBase<Any, ForumArticleResponse>() {

    override fun startGetServiceAsync(param: Any) {
        // Accepts any Number, e.g. Int 5 becomes 5L; any other type throws ClassCastException
        // before a request is made.
        startGetServiceAsync((param as Number).toLong())
    }

    fun startGetServiceAsync(param: Long) {
        super.startGetServiceAsync(param)
        mClass = ForumArticleResponse::class.java
        mCall = BackendService.mobileService.getReplyArticleList(param)
        mCall.enqueue(mCallback)
    }
}
