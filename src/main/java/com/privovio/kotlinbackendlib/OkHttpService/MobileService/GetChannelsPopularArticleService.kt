/*
 * Builds and starts an asynchronous request for popular articles across a list of channels, with
 * paging options held in a mutable parameter object. startGetServiceAsync runs the base setup
 * first and records ArticleResponse as the expected class. It then builds the call from
 * BackendService.mobileService with the whole parameter object and enqueues it with mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse

class GetChannelsPopularArticleService : GetServiceBase<GetChannelsPopularArticleService.PopularArticlesParam, ArticleResponse>() {
    class PopularArticlesParam{
        /**
         * Must be assigned before getParam is read, or Kotlin throws
         * UninitializedPropertyAccessException.
         */
        lateinit var channelIdList:List<Long>
        var skipCount = 0
        var fetchCount = 30
        var isIncludeLimitedAskArticle = false

        /**
         * Ids are joined with commas. For example, ids [3, 7] with the default values give
         * "ChannelIdList=3,7&SkipCount=0&FetchCount=30&IsIncludeLimitedAskArticle=false", and an
         * empty list gives "ChannelIdList=" with no ids.
         */
        val getParam: String get () {
            val sb = StringBuilder()
            sb.append("ChannelIdList=${channelIdList.joinToString(",")}")
            sb.append("&SkipCount=$skipCount")
            sb.append("&FetchCount=$fetchCount")
            sb.append("&IsIncludeLimitedAskArticle=$isIncludeLimitedAskArticle")
            return sb.toString()
        }
    }

    override fun startGetServiceAsync(param: PopularArticlesParam) {
        super.startGetServiceAsync(param)
        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getChannelsPopularArticle(param)
        mCall.enqueue(mCallback)
    }
}
