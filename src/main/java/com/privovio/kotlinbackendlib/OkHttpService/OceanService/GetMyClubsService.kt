/*
 * Starts the my-clubs request asynchronously. The base setup runs first, then mClass and mCall are
 * set, and the call is queued with the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class GetMyClubsService:GetServiceBase<GetMyClubsParam,GetMyClubsResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetMyClubsParam) {
        super.startGetServiceAsync(param)
        mClass = GetMyClubsResponse::class.java
        mCall = BackendService.oceanService.getMyClubs(param = param)
        // This returns before any response arrives.
        mCall.enqueue(mCallback)
    }
}
