/*
 * Fetches the full sticker list. The request takes no input, so the parameter type is Unit, and
 * the reply is read as StickersResponse through the base class callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.StickersResponse

/**
 * 取得全部貼圖
 */
class GetStickersService : GetServiceBase<Unit,StickersResponse>() {

    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)

        mClass = StickersResponse::class.java
        mCall = BackendService.cMTalkService.getAllStickers()
        mCall!!.enqueue(mCallback)
    }
}
