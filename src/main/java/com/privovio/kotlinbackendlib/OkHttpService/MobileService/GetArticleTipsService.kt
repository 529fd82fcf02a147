/*
 * Fetches a page of tips for one article. The paging fields in GetArticleTipsParam go to the
 * backend call, and the reply's "Tips" array is read into GetArticleTipsResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.Tip
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class GetArticleTipsService: GetServiceBase<GetArticleTipsService.GetArticleTipsParam,GetArticleTipsService.GetArticleTipsResponse>() {


    override fun startGetServiceAsync(param: GetArticleTipsParam) {
        super.startGetServiceAsync(param)

        mClass = GetArticleTipsResponse::class.java
        mCall =  BackendService.mobileService.getArticleTips(param)
        mCall.enqueue(mCallback)
    }

    class GetArticleTipsParam {
        /**
         * All three fields default to 0, so a caller that never sets them sends article 0 with
         * skip 0 and fetch 0.
         */
        var articleId : Long = 0
        var skipCount : Int = 0
        var fetchCount : Int = 0
    }

    class GetArticleTipsResponse {
        @SerializedName("Tips")
        var tips : ArrayList<Tip>? = null
    }
}
