/*
 * Sends the leave-club request asynchronously through the inherited GET service fields mClass,
 * mCall and mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class LeaveClubService : GetServiceBase<LeaveClubParam, LeaveClubResponse>()
{
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: LeaveClubParam)
    {
        // The base start step runs before this class assigns its own response class and call.
        super.startGetServiceAsync(param)

        // 設定這隻 Service 的 Class
        mClass = LeaveClubResponse::class.java

        // 設定這隻 Service 的呼叫 Call
        mCall = BackendService.oceanService.leaveClub(param)

        // Enqueues last, after mClass and mCall are both assigned, so the reply reaches the
        // inherited mCallback.
        mCall.enqueue(mCallback)
    }
}
