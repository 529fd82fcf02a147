/*
 * Starts an asynchronous request that expects a DtnoResponse. The call is built by passing five
 * DtnoParam fields one by one to getDtno, in this order: filterNo, dtNo, keyMap, assignSPID and
 * paramStr.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase

class GetDtnoDataService : GetServiceBase<DtnoParam, DtnoResponse>() {
    override fun startGetServiceAsync(param: DtnoParam) {
        super.startGetServiceAsync(param)
        mClass = DtnoResponse::class.java
        mCall = BackendService.mobileService.getDtno(param.filterNo, param.dtNo, param.keyMap, param.assignSPID, param.paramStr)
        mCall.enqueue(mCallback)
    }
}
