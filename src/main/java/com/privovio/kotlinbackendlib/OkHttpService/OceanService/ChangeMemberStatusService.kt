/*
 * Queues a member-status change on the ocean service. The base start runs first. Next the response
 * type and the call are set, and only then is the call enqueued with the shared callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class ChangeMemberStatusService: GetServiceBase<ChangeMemberStatusParam, ChangeMemberStatusResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: ChangeMemberStatusParam) {
        super.startGetServiceAsync(param)

        mClass = ChangeMemberStatusResponse::class.java
        mCall = BackendService.oceanService.changeMemberStatus(param)
        // The non-null assertion holds because mCall was set just above.
        mCall!!.enqueue(mCallback)
    }
}
