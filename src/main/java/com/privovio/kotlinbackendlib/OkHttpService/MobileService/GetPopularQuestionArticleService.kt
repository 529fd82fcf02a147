/*
 * Requests popular question articles and decodes the reply as ArticleResponse through the base
 * mCallback. Its param has the same fetchCount, skipCount and stockList fields as the
 * latest-articles param.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse

class GetPopularQuestionArticleService : GetServiceBase<GetPopularQuestionArticleService.GetPopularQuestionArticleParam, ArticleResponse>() {
    override fun startGetServiceAsync(param: GetPopularQuestionArticleParam) {
        super.startGetServiceAsync(param)
        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getPopularQuestionArticle(param)
        mCall.enqueue(mCallback)
    }

    /**
     * No query string is built here, unlike the media params; the object itself is handed to the
     * service.
     */
    class GetPopularQuestionArticleParam(val fetchCount: Int, val skipCount: Int, val stockList: List<String>)
}
