/*
 * IsSuccess is nullable, so a missing key leaves null, not false.
 */
package com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.responsebody

import com.google.gson.annotations.SerializedName

data class AddNotifiedArrivedCountComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
