/*
 * Fetches the block list asynchronously; the request takes no input, so the Unit parameter is only
 * passed on to the base setup.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class GetBlockListService : GetServiceBase<Unit, GetBlockListResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        // This is set before enqueue because the response may arrive on another thread once the
        // call is queued.
        mClass = GetBlockListResponse::class.java
        mCall = BackendService.oceanService.getBlockList()
        mCall!!.enqueue(mCallback)
    }
}
