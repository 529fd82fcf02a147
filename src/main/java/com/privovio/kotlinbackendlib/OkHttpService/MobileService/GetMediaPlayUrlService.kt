/*
 * Requests a play URL for a single media item and decodes the reply as GetMediaPlayUrlResponse
 * through the base mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetMediaPlayUrlResponse

class GetMediaPlayUrlService : GetServiceBase<GetMediaPlayUrlService.GetMediaPlayUrlParam, GetMediaPlayUrlResponse>() {
    override fun startGetServiceAsync(param: GetMediaPlayUrlParam) {
        super.startGetServiceAsync(param)
        mClass = GetMediaPlayUrlResponse::class.java
        mCall = BackendService.mobileService.getMediaPlayUrl(param)
        mCall.enqueue(mCallback)
    }

    class GetMediaPlayUrlParam(mediaId: Int) {
        /**
         * Builds the query text up front, e.g. mediaId 42 gives "mediaId=42"; the constructor
         * argument is not kept as a property.
         */
        val getParam = "mediaId=$mediaId"
    }
}
