/*
 * Extends the base response with the notices list read from "WaveNotices", empty when absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.WaveNotification
import com.google.gson.annotations.SerializedName

class GetNotificationsResponse : BaseResponse() {
    @SerializedName("WaveNotices")
    var notifications: List<WaveNotification> = ArrayList()
}
