/*
 * Fetches the manager list asynchronously through the ocean service's getMangerList call, which is
 * enqueued on the base class's shared callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

import java.io.IOException

class GetMangerListService: GetServiceBase<GetMangerListParam, GetMangerListResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param : GetMangerListParam) {
        super.startGetServiceAsync(param)
        // mClass is assigned before the call is enqueued, so it is already set when the request
        // goes out.
        mClass = GetMangerListResponse::class.java
        mCall = BackendService.oceanService.getMangerList(param)
        mCall?.enqueue(mCallback)
    }
}
