/*
 * Sends the put-on-blacklist request asynchronously using the inherited GET service fields mClass,
 * mCall and mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class PutOnBlackListService : GetServiceBase<PutOnBlackListParam, PutOnBlackListResponse>()
{
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: PutOnBlackListParam)
    {
        // The base start step runs before this class assigns its own response class and call.
        super.startGetServiceAsync(param)

        // 設定這隻 Service 的 Class
        mClass = PutOnBlackListResponse::class.java

        // 設定這隻 Service 的呼叫 Call
        mCall = BackendService.oceanService.putOnBlackList(param)

        // Enqueuing must come last so that mCall is the blacklist call; the reply is delivered to
        // the inherited mCallback.
        mCall.enqueue(mCallback)
    }
}
