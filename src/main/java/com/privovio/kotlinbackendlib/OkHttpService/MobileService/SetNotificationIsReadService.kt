/*
 * Joins the given notification ids into one comma-separated string and queues
 * mobileService.setNotificationIsRead with it, reading the reply as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class SetNotificationIsReadService : GetServiceBase<ArrayList<Long>, BaseResponse>() {
    override fun startGetServiceAsync(param: ArrayList<Long>) {
        super.startGetServiceAsync(param)
        val sb = StringBuilder()
        // The separator starts empty and becomes a comma after the first id, so [3, 7, 12] gives
        // "3,7,12" with no trailing comma, and an empty list gives an empty string.
        var prefix = ""
        for (id in param) {
            sb.append(prefix)
            prefix = ","
            sb.append(id)
        }

        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.setNotificationIsRead(sb.toString())
        mCall.enqueue(mCallback)
    }
}
