/*
 * Starts the has-joined-club check after the base start. The order is: set the response class,
 * build the call through BackendService.oceanService, then enqueue it with the shared callback.
 * None of these steps waits for the reply.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class CheckHasJoinedClubService: GetServiceBase<CheckHasJoinedClubParam, CheckHasJoinedClubResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: CheckHasJoinedClubParam) {
        super.startGetServiceAsync(param)

        mClass = CheckHasJoinedClubResponse::class.java
        mCall = BackendService.oceanService.checkHasJoinedClub(param)
        mCall!!.enqueue(mCallback)
    }
}
