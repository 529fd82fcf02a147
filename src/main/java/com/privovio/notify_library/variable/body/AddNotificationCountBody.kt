/*
 * Gson request body of eight fields, each serialized under its SerializedName key, e.g.
 * pushTargetType as "PushTargetType" and content as "Content".
 */
package com.privovio.notify_library.variable.body

import com.google.gson.annotations.SerializedName

/**
 * A plain class, not a data class, so equality is by reference.
 */
class AddNotificationCountBody(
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
