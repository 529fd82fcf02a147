/*
 * Starts a collected-article list request. After the base setup, it stores the response class and
 * the call in inherited fields, then enqueues that call with the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

class GetCollectArticleListService : GetServiceBase<GetCollectArticleListParam, GetCollectArticleListResponse>() {
    override fun startGetServiceAsync(param: GetCollectArticleListParam) {
        super.startGetServiceAsync(param)
        mClass = GetCollectArticleListResponse::class.java
        mCall = BackendService.oceanService.getCollectArticleList(param)
        // Enqueued last, after both fields are set.
        mCall.enqueue(mCallback)
    }
}
