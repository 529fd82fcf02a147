/*
 * Starts the club description update asynchronously through the base class. After the base setup,
 * this class sets the response type, builds the ocean service call from the param, and enqueues it
 * with the base callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class UpdateClubDescriptionService : GetServiceBase<UpdateClubDescriptionParam, UpdateClubDescriptionResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: UpdateClubDescriptionParam) {
        super.startGetServiceAsync(param)
        mClass = UpdateClubDescriptionResponse::class.java
        mCall = BackendService.oceanService.updateClubDescription(param)
        // Enqueued only after mClass and mCall are assigned.
        mCall.enqueue(mCallback)
    }
}
