/*
 * Loads the first messages of the room whose Int id is passed in. It enqueues
 * getRoomBeginningMessages on the shared callback and reads the reply as
 * BeginningMessagesResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BeginningMessagesResponse

/**
 * 用房間 id 取得房間最初的訊息
 */
class GetRoomBeginMessageService : GetServiceBase<Int,BeginningMessagesResponse>() {

    override fun startGetServiceAsync(param: Int) {
        super.startGetServiceAsync(param)

        mClass = BeginningMessagesResponse::class.java
        mCall = BackendService.cMTalkService.getRoomBeginningMessages(param)
        mCall!!.enqueue(mCallback)
    }
}
