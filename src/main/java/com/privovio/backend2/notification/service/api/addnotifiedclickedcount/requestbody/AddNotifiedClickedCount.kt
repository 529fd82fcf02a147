/*
 * Request body for recording that a push notification was clicked, holding the same keys as the
 * arrived-count request.
 */
package com.privovio.backend2.notification.service.api.addnotifiedclickedcount.requestbody

import com.google.gson.annotations.SerializedName

class AddNotifiedClickedCount(
    @SerializedName("Sn")
    val sn: Int,
    @SerializedName("Platform")
    val platform: Int,
    @SerializedName("DeviceToken")
    val deviceToken: String,
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("PushTargetType")
    val pushTargetType: Int,
    @SerializedName("CommonTargetType")
    val commonTargetType: Int,
    @SerializedName("Title")
    val title: String,
    @SerializedName("Content")
    val content: String
)
