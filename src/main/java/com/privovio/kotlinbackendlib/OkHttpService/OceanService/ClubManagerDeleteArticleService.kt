/*
 * Sends the club manager's article deletion request asynchronously, and the inherited callback
 * receives the result.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class ClubManagerDeleteArticleService : GetServiceBase<ClubManagerDeleteArticleParam, ClubManagerDeleteArticleResponse>(){
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: ClubManagerDeleteArticleParam) {
        super.startGetServiceAsync(param)
        // This is set before the call is enqueued because the response may arrive on another
        // thread as soon as the call is queued.
        mClass = ClubManagerDeleteArticleResponse::class.java
        mCall = BackendService.oceanService.clubManagerDeleteArticle(param)
        mCall!!.enqueue(mCallback)
    }
}
