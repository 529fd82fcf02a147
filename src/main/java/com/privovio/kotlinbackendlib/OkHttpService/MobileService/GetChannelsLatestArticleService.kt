/*
 * Fetches the latest articles across several channels, filtered by article type and paged from a
 * base article id. The param object goes to the backend call, and its getParam builds the matching
 * query string. The reply is parsed as an ArticleResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse

class GetChannelsLatestArticleService : GetServiceBase<GetChannelsLatestArticleService.LatestArticlesParam, ArticleResponse>() {
    override fun startGetServiceAsync(param: LatestArticlesParam) {
        super.startGetServiceAsync(param)

        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getChannelsLatestArticle(param)
        mCall.enqueue(mCallback)
    }

    class LatestArticlesParam {
        /**
         * Both lateinit fields must be set before getParam is read. Otherwise reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var channelList : List<Long>
        lateinit var filterType : ArticleResponse.ArticleType
        var baseArticleId : Long = 0
        var fetchCount : Int = 30
        var isIncludeLimitedAskArticle : Boolean = false

        val getParam: String
            get() {

                // The string is rebuilt on every read. Channels [3, 8] become "3,8", and an empty
                // list leaves the ChannelIdList value empty.
                val stringChannelList = channelList.joinToString(",")

                return "ChannelIdList=$stringChannelList&FilterType=${filterType.value}&BaseArticleId=${baseArticleId}&FetchCount=${fetchCount}" +
                        "&IsIncludeLimitedAskArticle=$isIncludeLimitedAskArticle"
            }
    }
}
