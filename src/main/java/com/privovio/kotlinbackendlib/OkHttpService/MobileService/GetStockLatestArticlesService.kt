/*
 * Fetches the latest articles for a set of stocks, filtered by article type and paged from a base
 * article id, parsed as ArticleResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse
import com.privovio.kotlinbackendlib.Response.ArticleResponse.ArticleType

class GetStockLatestArticlesService : GetServiceBase<GetStockLatestArticlesService.GetStockLatestArticlesParam, ArticleResponse>() {

    override fun startGetServiceAsync(param: GetStockLatestArticlesParam) {
        super.startGetServiceAsync(param)
        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getStockLatestArticles(param)
        mCall.enqueue(mCallback)
    }

    class GetStockLatestArticlesParam {
        var isIncludeLimitedAskArticle = false
        var fetchCount = 30

        /**
         * Both lateinit fields must be assigned before getParam runs, or it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var stockList : List<String>
        lateinit var filterType: ArticleType
        var baseArticleId : Long = 0

        fun getParam(): String {
            // Ids are joined with commas, e.g. ["A","B"] with the defaults gives
            // StockIdList=A,B&...&BaseArticleId=0&FetchCount=30&isIncludeLimitedAskArticle=false;
            // an empty list gives "StockIdList=" with nothing after the equals sign.
            val param = stockList.joinToString(separator = ",")
            return "StockIdList=$param&FilterType=${filterType.value}&BaseArticleId=$baseArticleId&FetchCount=$fetchCount&isIncludeLimitedAskArticle=$isIncludeLimitedAskArticle"
        }
    }

}
