/*
 * Requests display info field data for an Int and has the base class callback decode it as a
 * ColumnRowResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ColumnRowResponse

class GetDisplayInfoFieldService : GetServiceBase<Int, ColumnRowResponse>() {
    override fun startGetServiceAsync(param: Int) {
        super.startGetServiceAsync(param)
        mClass = ColumnRowResponse::class.java
        // The Int goes to the backend call unchanged, with no range check here.
        mCall = BackendService.cMPortalService.getDisplayInfoFieldData(param)
        mCall.enqueue(mCallback)
    }
}
