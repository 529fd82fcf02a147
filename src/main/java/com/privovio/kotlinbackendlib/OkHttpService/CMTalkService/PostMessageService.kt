/*
 * Sends a text message to a room. The caller sets roomId and message on PostMessageParam, and both
 * go to postMessage in one asynchronous call whose reply is read as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 以文字發送訊息
 */
class PostMessageService : GetServiceBase<PostMessageService.PostMessageParam, BaseResponse>() {

    class PostMessageParam {
        var roomId = 0
        var message = ""
    }

    override fun startGetServiceAsync(param: PostMessageParam) {
        super.startGetServiceAsync(param)

        mClass = BaseResponse::class.java
        mCall = BackendService.cMTalkService.postMessage(param.roomId, param.message)
        mCall!!.enqueue(mCallback)
    }
}
