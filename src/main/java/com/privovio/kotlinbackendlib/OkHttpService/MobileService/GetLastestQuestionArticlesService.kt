/*
 * Requests the latest question articles through the mobile service. Setting mClass to
 * ArticleResponse tells the base mCallback what type to decode, and this is done before the call
 * is enqueued.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse

class GetLastestQuestionArticlesService :
    GetServiceBase<GetLastestQuestionArticlesService.GetQuestionArticlesParam, ArticleResponse>() {
    override fun startGetServiceAsync(param: GetQuestionArticlesParam) {
        super.startGetServiceAsync(param)
        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getLatestQuestionArticles(param)
        mCall.enqueue(mCallback)
    }

    /**
     * The whole object, with its paging counts and stock list, is handed to the service call.
     */
    class GetQuestionArticlesParam(val fetchCount: Int, val skipCount: Int, val stockList: List<String>)
}
