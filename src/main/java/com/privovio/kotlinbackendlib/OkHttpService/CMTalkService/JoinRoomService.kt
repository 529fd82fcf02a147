/*
 * Joins a chat room by its Int id through joinChatRoom, enqueued asynchronously on the shared
 * callback. Only a BaseResponse is expected back, with no room-specific payload.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 加入聊天室
 */
class JoinRoomService : GetServiceBase<Int, BaseResponse>() {
    override fun startGetServiceAsync(param: Int) {
        super.startGetServiceAsync(param)

        mClass = BaseResponse::class.java
        mCall = BackendService.cMTalkService.joinChatRoom(param)
        mCall!!.enqueue(mCallback)
    }
}
