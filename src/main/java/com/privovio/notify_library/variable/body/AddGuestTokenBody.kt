/*
 * Gson request body; each field is written under its SerializedName key, e.g. appId as "AppId".
 */
package com.privovio.notify_library.variable.body

import com.google.gson.annotations.SerializedName

data class AddGuestTokenBody(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Platform")
    val platform: Int,
    @SerializedName("DeviceToken")
    val deviceToken: String
)
