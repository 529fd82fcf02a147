/*
 * Fetches one article by id and delivers it as an Article through the base-class callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.Article

class GetSingleArticleService : GetServiceBase<GetSingleArticleService.GetSingleArticlesParam, Article>() {

    override fun startGetServiceAsync(param: GetSingleArticlesParam) {
        super.startGetServiceAsync(param)
        mClass = Article::class.java
        mCall = BackendService.mobileService.getSingleArticle(param)
        mCall.enqueue(mCallback)
    }

    class GetSingleArticlesParam {
        var articleId : Long = 0

        /**
         * Yields a query fragment, e.g. articleId 42 gives "ArticleId=42"; if the id is never set,
         * it stays 0.
         */
        override fun toString() = "ArticleId=$articleId"
    }
}
