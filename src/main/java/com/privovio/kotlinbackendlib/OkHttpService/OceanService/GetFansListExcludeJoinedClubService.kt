/*
 * Requests the fans list that excludes a club, asynchronously, in the same order as the other
 * ocean services: base setup, response class, call creation, then enqueue.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

import java.io.IOException

class GetFansListExcludeJoinedClubService: GetServiceBase<GetFansListExcludeJoinedClubParam, GetFansListExcludeJoinedClubResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param : GetFansListExcludeJoinedClubParam) {
        super.startGetServiceAsync(param)
        mClass = GetFansListExcludeJoinedClubResponse::class.java
        mCall = BackendService.oceanService.getFansListExcludeJoinedClub(param)
        // Because of the safe call, nothing is enqueued if the ocean service returns a null call.
        mCall?.enqueue(mCallback)
    }
}
