/*
 * Fetches the combined room data through getRoomAllInOneV2 in one asynchronous call. A single
 * filter byte is passed, and the reply is read as RoomAllInOneVersionTwo through the base class
 * callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMTalkService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.RoomAllInOneVersionTwo

/**
 * 取得房間訊息
 */
class GetRoomAllInOneVersionTwoService : GetServiceBase<GetRoomAllInOneVersionTwoService.Param, RoomAllInOneVersionTwo>() {

    /**
     * Holds the filter byte in a read-only val, so it cannot change once the request has been
     * built.
     */
    class Param(val filterTypes: Byte)

    override fun startGetServiceAsync(param: Param) {
        super.startGetServiceAsync(param)

        mClass = RoomAllInOneVersionTwo::class.java
        mCall = BackendService.cMTalkService.getRoomAllInOneV2(param.filterTypes)
        mCall!!.enqueue(mCallback)
    }
}
