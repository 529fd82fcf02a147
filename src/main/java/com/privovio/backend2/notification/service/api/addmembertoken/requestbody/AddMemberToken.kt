/*
 * Member device-token request body; unlike the guest variant it adds Guid and AuthToken, and Gson
 * uses the annotated capitalized keys.
 */
package com.privovio.backend2.notification.service.api.addmembertoken.requestbody

import com.google.gson.annotations.SerializedName

data class AddMemberToken(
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
