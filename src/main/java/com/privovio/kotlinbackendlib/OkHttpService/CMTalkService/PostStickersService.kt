/*
 * Sends a sticker to a room as one asynchronous postStickers call. The room id and sticker URL
 * come from a PostStickers object, and the reply is only read as a plain BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

/**
 * 使用者送出貼圖，url 是一個網址
 */
class PostStickersService : GetServiceBase<PostStickersService.PostStickers, BaseResponse>() {

    class PostStickers {
        var roomId: Int = 0
        var stickersUrl = ""
    }

    override fun startGetServiceAsync(param: PostStickers) {
        super.startGetServiceAsync(param)

        mClass = BaseResponse::class.java
        mCall = BackendService.cMTalkService.postStickers(param.roomId, param.stickersUrl)
        mCall!!.enqueue(mCallback)
    }
}
