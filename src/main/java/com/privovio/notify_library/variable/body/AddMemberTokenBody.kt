/*
 * Gson request body carrying a device token together with Guid and AuthToken; fields serialize
 * under their SerializedName keys.
 */
package com.privovio.notify_library.variable.body

import com.google.gson.annotations.SerializedName

data class AddMemberTokenBody(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String,
    @SerializedName("Platform")
    val platform: Int,
    @SerializedName("DeviceToken")
    val deviceToken: String
)
