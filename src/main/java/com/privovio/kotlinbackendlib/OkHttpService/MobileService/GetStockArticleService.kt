/*
 * Fetches forum articles for one stock, parsed as ForumArticleResponse and delivered through the
 * base-class callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ForumArticleResponse

class GetStockArticleService : GetServiceBase<GetStockArticleService.GetStockArticleParam, ForumArticleResponse>() {

    override fun startGetServiceAsync(param: GetStockArticleParam) {
        super.startGetServiceAsync(param)
        mClass = ForumArticleResponse::class.java
        mCall = BackendService.mobileService.getStockArticle(param)
        mCall.enqueue(mCallback)
    }


    /**
     * Mutable fields with defaults; the object is passed whole to getStockArticle, and the call is
     * built inside startGetServiceAsync, so the caller must set the fields before starting it.
     */
    class GetStockArticleParam {
        var articleId : Long = 0
        var fetchSize : Int = 0
        var stockId : String = ""
        var isIncludeLimitedAskArticle : Boolean = false
    }
}
