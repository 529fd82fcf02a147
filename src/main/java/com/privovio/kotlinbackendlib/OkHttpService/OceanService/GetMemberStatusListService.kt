/*
 * Starts the member status list request asynchronously. The base setup runs first, then mClass is
 * set, the call is built and it is queued on the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class GetMemberStatusListService:GetServiceBase<GetMemberStatusListParam,GetMemberStatusListResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetMemberStatusListParam) {
        super.startGetServiceAsync(param)
        mClass = GetMemberStatusListResponse::class.java
        // Here the parameter is passed positionally, while the club services pass it by name.
        mCall = BackendService.oceanService.getMemberStatusList(param)
        mCall.enqueue(mCallback)
    }
}
