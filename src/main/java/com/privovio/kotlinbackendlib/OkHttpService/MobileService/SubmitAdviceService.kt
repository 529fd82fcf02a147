/*
 * Queues a submission of content plus OS version, app version and device name; the four strings in
 * SubmitAdviceParam are passed one by one to mobileService.createArticleToOcean, and the reply is
 * read as SubmitAdviceResponse, a BaseResponse that also carries a new article id.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

class SubmitAdviceService : GetServiceBase<SubmitAdviceService.SubmitAdviceParam, SubmitAdviceService.SubmitAdviceResponse>() {
    class SubmitAdviceParam(
        val content: String,
        val osVersion: String,
        val appVersion: String,
        val deviceName: String
    )

    class SubmitAdviceResponse : BaseResponse() {
        /**
         * Gson fills articleId from the JSON key "NewArticleId", and when that key is absent the
         * field keeps its default of 0.
         */
        @SerializedName("NewArticleId")
        var articleId: Long = 0
    }

    override fun startGetServiceAsync(param: SubmitAdviceParam) {
        super.startGetServiceAsync(param)
        mClass = SubmitAdviceResponse::class.java
        val call = BackendService.mobileService.createArticleToOcean(param.content, param.osVersion, param.appVersion, param.deviceName)
        mCall = call
        mCall.enqueue(mCallback)
    }
}
