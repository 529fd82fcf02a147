/*
 * Queues mobileService.updateCustomGroupName with the group number and new name held in
 * UpdateCustomGroupNameParam, reading the reply as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class UpdateCustomGroupNameService : GetServiceBase<UpdateCustomGroupNameService.UpdateCustomGroupNameParam, BaseResponse>() {
    /**
     * Both fields are mutable with defaults of 0 and an empty string, so callers fill them after
     * construction, and any field not set is left at its default.
     */
    class UpdateCustomGroupNameParam {
        var customGroupNo = 0
        var customGroupName = ""
    }

    override fun startGetServiceAsync(param: UpdateCustomGroupNameParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.updateCustomGroupName(param)
        mCall.enqueue(mCallback)
    }
}
