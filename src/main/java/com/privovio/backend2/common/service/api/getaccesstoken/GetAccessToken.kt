package com.privovio.backend2.common.service.api.getaccesstoken

import com.google.gson.annotations.SerializedName

/**
 * A short-lived access token for the member's web pages.
 */
data class GetAccessToken(
    @SerializedName("AccessToken")
    val accessToken: String?
)
