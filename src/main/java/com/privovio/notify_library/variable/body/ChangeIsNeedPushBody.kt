/*
 * Gson request body for the IsNeedPush flag; each field serializes under its SerializedName key,
 * and the device token goes out as "Token" rather than "DeviceToken".
 */
package com.privovio.notify_library.variable.body

import com.google.gson.annotations.SerializedName

data class ChangeIsNeedPushBody(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("IsNeedPush")
    val isNeedPush: Boolean,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String,
    @SerializedName("Platform")
    val platform: Int,
    @SerializedName("Token")
    val token: String
)
