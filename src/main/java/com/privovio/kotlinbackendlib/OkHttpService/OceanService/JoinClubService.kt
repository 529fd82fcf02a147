/*
 * Queues the join-club request built from JoinClubParam and parses the reply as JoinClubResponse;
 * results reach the caller only through mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

/**
 * 加入社團
 */
class JoinClubService : GetServiceBase<JoinClubParam, JoinClubResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: JoinClubParam) {
        super.startGetServiceAsync(param)
        this.mClass = JoinClubResponse::class.java
        this.mCall = BackendService.oceanService.joinClub(param)
        // As in the other services, the !! throws if the call built above is null.
        this.mCall!!.enqueue(this.mCallback)
    }
}
