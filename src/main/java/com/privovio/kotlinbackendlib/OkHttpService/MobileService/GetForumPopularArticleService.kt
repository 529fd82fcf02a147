/*
 * Starts an asynchronous request for popular forum articles, paged by skipCount and fetchSize, and
 * expects a ForumArticleResponse. The mutable parameter is passed whole to
 * getForumPopularArticles.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ForumArticleResponse

class GetForumPopularArticleService : GetServiceBase<GetForumPopularArticleService.PopularArticleParam, ForumArticleResponse>() {
    /**
     * Both fields start at 0, so callers must set fetchSize or the request carries a size of 0.
     */
    class PopularArticleParam{
        var skipCount = 0
        var fetchSize = 0
    }

    override fun startGetServiceAsync(param: PopularArticleParam) {
        super.startGetServiceAsync(param)
        mClass = ForumArticleResponse::class.java
        mCall = BackendService.mobileService.getForumPopularArticles(param)
        mCall.enqueue(mCallback)
    }
}
