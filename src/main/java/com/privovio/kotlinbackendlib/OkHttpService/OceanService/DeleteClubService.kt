/*
 * Starts the club deletion request asynchronously through the ocean service, and the inherited
 * callback receives the outcome.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class DeleteClubService : GetServiceBase<DeleteClubParam, DeleteClubResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: DeleteClubParam) {
        super.startGetServiceAsync(param)
        // This is set before enqueue because the response may arrive on another thread once the
        // call is queued.
        mClass = DeleteClubResponse::class.java
        mCall = BackendService.oceanService.deleteClub(param)
        mCall!!.enqueue(mCallback)
    }
}
