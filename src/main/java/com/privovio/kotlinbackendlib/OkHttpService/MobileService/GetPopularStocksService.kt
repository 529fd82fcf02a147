/*
 * Builds a popular-stocks request from a fetch count and a more-info flag and hands it to the
 * mobile backend call; the result is delivered through the shared base-class callback as
 * GetPopularStocksResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetPopularStocksResponse

class GetPopularStocksService : GetServiceBase<GetPopularStocksService.GetPopularStockParam, GetPopularStocksResponse>() {

    override fun startGetServiceAsync(param: GetPopularStockParam) {
        super.startGetServiceAsync(param)

        mClass = GetPopularStocksResponse::class.java
        mCall = BackendService.mobileService.getPopularStocks(param)
        mCall.enqueue(mCallback)
    }

    data class GetPopularStockParam(val fetchCount: Int, val needMoreInfo: Int) {
        /**
         * Computed once at construction, e.g. fetchCount 10 and needMoreInfo 1 give
         * "FetchCount=10&NeedMoreInfo=1".
         */
        val getParam: String = "FetchCount=$fetchCount&NeedMoreInfo=$needMoreInfo"
    }
}
