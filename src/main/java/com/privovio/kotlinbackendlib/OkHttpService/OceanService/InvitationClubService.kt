/*
 * Queues the request that invites friends into a club; the reply is parsed as InvitationResponse
 * and reported through mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

/**
 * 邀請朋友加入社團
 */
class InvitationClubService : GetServiceBase<InvitationParam, InvitationResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: InvitationParam) {
        // The base step runs first, before this method sets mClass and mCall.
        super.startGetServiceAsync(param)
        this.mClass = InvitationResponse::class.java
        this.mCall = BackendService.oceanService.invitation(param)
        this.mCall!!.enqueue(this.mCallback)
    }
}
