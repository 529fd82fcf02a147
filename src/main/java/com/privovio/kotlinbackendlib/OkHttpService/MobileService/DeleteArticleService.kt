/*
 * Enqueues a delete-article call for the Long id passed in on the shared mobile service. The reply
 * is read as a plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class DeleteArticleService : GetServiceBase<Long, BaseResponse>() {
    override fun startGetServiceAsync(param : Long){
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.deleteArticle(param)
        mCall.enqueue(mCallback)
    }
}
