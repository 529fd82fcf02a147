/*
 * Requests level data asynchronously. A fixed parameter object goes to the mobile service, and the
 * returned call is stored with the response class for this request. The call is then enqueued with
 * the base class's callback, after the base start method has run.
 */
package com.example.kotlinbackendlib.OkHttpService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.example.kotlinbackendlib.Response.GetDtNOLevelResponse
import java.io.IOException

class GetDtNOLevelService: GetServiceBase<GetDtNOLevelService.GetDtNOParam, GetDtNOLevelResponse>() {
    /**
     * Every field is a constant val, so each request sends the same values.
     */
    class GetDtNOParam{
        val action = "GetDtNoData"
        val MajorTable = "M092"
        val FilterNo = 0
        val DtNo = 4080567
        val AssignID = "TX"
        val DTMode = 3
        val DTRange = 20
        val DTOrder = 1
        val MTPeriod = 0
    }

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetDtNOParam) {
        super.startGetServiceAsync(param)
        // Both fields are set before the call is enqueued, because mCallback may read them.
        mClass = GetDtNOLevelResponse::class.java
        mCall = BackendService.mobileService.getDtNOLevel(param)
        mCall.enqueue(mCallback)
    }
}
