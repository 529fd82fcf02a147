/*
 * Starts the collect-state change without waiting for the result. The base setup runs first. Then
 * the expected response class is set, the call is built from BackendService.oceanService, and the
 * call is queued with the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class ChangeCollectArticleStateService: GetServiceBase<ChangeCollectArticleStateParam, ChangeCollectArticleStateResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: ChangeCollectArticleStateParam) {
        super.startGetServiceAsync(param)

        mClass = ChangeCollectArticleStateResponse::class.java
        mCall = BackendService.oceanService.changeCollectArticleState(param)
        // mCall was assigned on the previous line, so the non-null assertion cannot fail here.
        mCall!!.enqueue(mCallback)
    }
}
