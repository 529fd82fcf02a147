/*
 * Request body for recording that a push notification arrived, identifying it by Sn, platform,
 * device token, app and target types, title and content.
 */
package com.privovio.backend2.notification.service.api.addnotifiedarrivedcount.requestbody

import com.google.gson.annotations.SerializedName

class AddNotificationArrivedCount(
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
