/*
 * Requests a room's older messages in one asynchronous call. The caller fills a GetOldMessageParam
 * with the room id and the topmost local message id, and both are passed to getOldMessage. The
 * reply is read as OldMessageResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.OldMessageResponse

/**
 * 取得往期訊息
 */
class GetOldMessageService : GetServiceBase<GetOldMessageService.GetOldMessageParam, OldMessageResponse>() {

    override fun startGetServiceAsync(param: GetOldMessageParam) {
        super.startGetServiceAsync(param)

        mClass = OldMessageResponse::class.java
        mCall = BackendService.cMTalkService.getOldMessage(param.roomId,param.firstMessageId)
        mCall!!.enqueue(mCallback)
    }

    /**
     * Fields start at 0 and 0L, and are sent unchanged if the caller never sets them.
     */
    class GetOldMessageParam{
        /**
         * 房間 id
         */
        var roomId = 0
        /**
         * 在本機端最上面那筆 messageId
         */
        var firstMessageId = 0L
    }
}
