/*
 * Sends a list of article ids to the mobile backend and receives, as RepliedAdviceResponse, the
 * ids the server reports as replied, delivered through the base-class callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

class GetRepliedAdviceService : GetServiceBase<ArrayList<Long>, GetRepliedAdviceService.RepliedAdviceResponse>() {

    override fun startGetServiceAsync(param: ArrayList<Long>) {
        super.startGetServiceAsync(param)

        mClass = RepliedAdviceResponse::class.java
        mCall = BackendService.mobileService.getRepliedArticleIds(param)
        mCall.enqueue(mCallback)
    }

    class RepliedAdviceResponse : BaseResponse() {
        /**
         * Null when the response has no RepliedArticle key; an empty JSON array yields an empty
         * list instead.
         */
        @SerializedName("RepliedArticle")
        var repliedArticle: ArrayList<Long>? = null
    }
}
