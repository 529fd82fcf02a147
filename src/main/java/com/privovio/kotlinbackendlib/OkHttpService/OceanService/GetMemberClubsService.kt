/*
 * Starts the member-clubs request asynchronously. The base class setup runs first, then the
 * response class is recorded in mClass, the call is built from the ocean service, and it is
 * queued.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class GetMemberClubsService:GetServiceBase<GetMemberClubsParam,GetMemberClubsResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetMemberClubsParam) {
        super.startGetServiceAsync(param)
        mClass = GetMemberClubsResponse::class.java
        mCall = BackendService.oceanService.getMemberClubs(param = param)
        // enqueue returns at once, and the outcome arrives later through the inherited mCallback.
        mCall.enqueue(mCallback)
    }
}
