/*
 * Guest device-token request body; Gson serializes each field under the capitalized key in its
 * annotation.
 */
package com.privovio.backend2.notification.service.api.addguesttoken.requestbody

import com.google.gson.annotations.SerializedName

data class AddGuestToken(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Platform")
    val platform: Int,
    @SerializedName("DeviceToken")
    val deviceToken: String
)
