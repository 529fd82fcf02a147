/*
 * Starts an asynchronous request for the latest forum articles and expects a ForumArticleResponse.
 * The mutable LatestArticleparam is passed whole to getForumLatestArticles after the base setup.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ForumArticleResponse

class GetForumLatestArticlesService : GetServiceBase<GetForumLatestArticlesService.LatestArticleparam, ForumArticleResponse>() {
    /**
     * Every field has a default, so an unchanged instance holds baseArticleId 0L, fetchSize 0 and
     * false.
     */
    class LatestArticleparam{
        var baseArticleId = (0).toLong()
        var fetchSize = 0
        var isIncludeLimitedAskArticle = false
    }

    override fun startGetServiceAsync(param: LatestArticleparam) {
        super.startGetServiceAsync(param)
        mClass = ForumArticleResponse::class.java
        mCall = BackendService.mobileService.getForumLatestArticles(param)
        mCall.enqueue(mCallback)
    }
}
