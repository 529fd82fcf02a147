/*
 * Asks the backend, through BackendService.mobileService, for popular articles on a list of stocks
 * and hands the result to the shared callback as an ArticleResponse. GetStockPopularArticlesParam
 * holds the filter and paging values and can render them as a query string.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse

/**
 * 取得非即時討論區文章
 *
 */
class GetStockPopularArticlesService : GetServiceBase<GetStockPopularArticlesService.GetStockPopularArticlesParam, ArticleResponse>() {
    override fun startGetServiceAsync(param: GetStockPopularArticlesParam) {
        super.startGetServiceAsync(param)
        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getStockPopularArticles(param)
        mCall.enqueue(mCallback)
    }

    /**
     * For 取得非即時討論區文章 需要的參數
     */
    class GetStockPopularArticlesParam {

        /**
         * An empty list still gives a valid string from getParam, with nothing after
         * "StockIdList=".
         */
        var stockList: List<String> = ArrayList()

        var filterType = ArticleResponse.ArticleType.Article

        var skipCount = 0

        var fetchCount = 30

        var isIncludeLimitedAskArticle = false

        /**
         * Joins the stocks with commas and appends every field in a fixed order. For example,
         * stocks ["A","B"] with the defaults give
         * "StockIdList=A,B&FilterType=<value>&SkipCount=0&FetchCount=30&isIncludeLimitedAskArticle=false".
         * Values are inserted as they are, with no encoding.
         */
        fun getParam(): String = "StockIdList=${stockList.joinToString(",")}&FilterType=${filterType.value}&SkipCount=$skipCount&FetchCount=$fetchCount&isIncludeLimitedAskArticle=$isIncludeLimitedAskArticle"
    }
}
