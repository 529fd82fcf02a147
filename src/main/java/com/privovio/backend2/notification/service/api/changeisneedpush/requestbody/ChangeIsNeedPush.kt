/*
 * Gson request body pairing an AppId and Guid with an IsNeedPush flag and an AuthToken, each under
 * its @SerializedName key.
 */
package com.privovio.backend2.notification.service.api.changeisneedpush.requestbody

import com.google.gson.annotations.SerializedName

data class ChangeIsNeedPush(
    @SerializedName("AppId")
    val appId: Int,
    @SerializedName("IsNeedPush")
    val isNeedPush: Boolean,
    @SerializedName("Guid")
    val guid: String,
    @SerializedName("AuthToken")
    val authToken: String
)
