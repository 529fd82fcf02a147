/*
 * Starts the club creation request asynchronously through the ocean service, and the inherited
 * callback receives the outcome.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class CreateClubService : GetServiceBase<CreateClubParam, CreateClubResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: CreateClubParam) {
        super.startGetServiceAsync(param)
        // This is set before enqueue because the response may arrive on another thread once the
        // call is queued.
        mClass = CreateClubResponse::class.java
        mCall = BackendService.oceanService.createClub(param)
        mCall!!.enqueue(mCallback)
    }
}
