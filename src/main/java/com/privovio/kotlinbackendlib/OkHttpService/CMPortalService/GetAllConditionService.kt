/*
 * Requests all monitor conditions with no input and lets the base class callback decode the reply
 * as a ColumnRowResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ColumnRowResponse

class GetAllConditionService :GetServiceBase<Unit , ColumnRowResponse>(){

    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mClass = ColumnRowResponse::class.java
        // Takes no arguments; the Unit param only satisfies the base class type.
        mCall = BackendService.cMPortalService.getMonitorAllCondition()
        mCall.enqueue(mCallback)
    }


}
