/*
 * Sends the string parameter to addCustomGroup and decodes the reply straight into a CustomGroup
 * instead of a BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.CustomGroup

class AddCustomGroupService : GetServiceBase<String, CustomGroup>() {
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        // The reply type here is the group model itself.
        mClass = CustomGroup::class.java
        mCall = BackendService.mobileService.addCustomGroup(param)
        mCall.enqueue(mCallback)
    }
}
