/*
 * Starts one asynchronous checkRoomAuth call on cMTalkService for the given Int after the base
 * setup runs, then enqueues it on the shared mCallback with CheckRoomAuthResponse as the expected
 * reply class.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.CheckRoomAuthResponse

class CheckRoomAuthService : GetServiceBase<Int,CheckRoomAuthResponse>() {

    override fun startGetServiceAsync(param: Int) {
        super.startGetServiceAsync(param)

        mClass = CheckRoomAuthResponse::class.java
        mCall = BackendService.cMTalkService.checkRoomAuth(param)
        mCall!!.enqueue(mCallback)
    }
}
