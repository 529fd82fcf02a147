/*
 * Starts the channel image upload asynchronously through the base class. After the base setup,
 * this class sets the response type, builds the ocean service call from the param, and enqueues it
 * with the base callback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.OceanService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import java.io.IOException

class UploadChannelImageService : GetServiceBase<UploadChannelImageParam, UploadChannelImageResponse>() {

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: UploadChannelImageParam) {
        super.startGetServiceAsync(param)
        mClass = UploadChannelImageResponse::class.java
        mCall = BackendService.oceanService.uploadChannelImage(param)
        // Enqueued only after mClass and mCall are assigned.
        mCall.enqueue(mCallback)
    }
}
