/*
 * Starts the recommended-clubs request asynchronously. The base setup runs first, then the
 * response class and call are recorded, and the call is queued on the inherited callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class GetRecommnandClubsService:GetServiceBase<GetRecommendClubsParam,GetRecommendClubsResponse>() {
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetRecommendClubsParam) {
        super.startGetServiceAsync(param)
        mClass = GetRecommendClubsResponse::class.java
        mCall = BackendService.oceanService.getRecommendClubs(param)
        // This returns at once, and results come through mCallback.
        mCall.enqueue(mCallback)
    }
}
