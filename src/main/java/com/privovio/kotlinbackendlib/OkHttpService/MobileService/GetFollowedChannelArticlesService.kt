/*
 * Starts an asynchronous request for articles from followed channels of one ChannelCategory and
 * expects an ArticleResponse. The immutable parameter carries a baseArticleId and a fetchCount
 * instead of a skip count, along with a flag for limited-ask articles. The whole object is handed
 * to getFollowedChannelArticles after the base setup.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ArticleResponse
import com.privovio.kotlinbackendlib.Variable.ChannelCategory

class GetFollowedChannelArticlesService : GetServiceBase<GetFollowedChannelArticlesService.GetFollowedChannelArticlesParam, ArticleResponse>() {
    class GetFollowedChannelArticlesParam(val channelCategory: ChannelCategory,
                                          val baseArticleId: Long,
                                          val fetchCount: Int,
                                          val isIncludeLimitedAskArticle:Boolean)

    override fun startGetServiceAsync(param: GetFollowedChannelArticlesParam) {
        super.startGetServiceAsync(param)
        mClass = ArticleResponse::class.java
        mCall = BackendService.mobileService.getFollowedChannelArticles(param)
        mCall.enqueue(mCallback)
    }

}
