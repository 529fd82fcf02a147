/*
 * Asks for the latest basic info of several stock keys and decodes the reply as
 * GetLastestBasicInfoResponse through the shared mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.DtnoService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetLastestBasicInfoResponse

class GetLastestBasicInfoService : GetServiceBase<GetLastestBasicInfoService.Param, GetLastestBasicInfoResponse>(){
    class Param(val commKeys: List<String>) {
        /**
         * Joins the keys with commas and no spaces, so ["A", "B"] gives "A,B".
         */
        fun getCommkeysStr():String{
            return commKeys.joinToString(",")
        }
    }

    override fun startGetServiceAsync(param: Param) {
        super.startGetServiceAsync(param)
        // The reply type is set after the base start and before the call is enqueued.
        mClass = GetLastestBasicInfoResponse::class.java
        mCall = BackendService.dtnoService.getLastestBasicInfo(param)
        mCall.enqueue(mCallback)
    }
}
