package com.privovio.backend2.base.model.request

import com.google.gson.annotations.SerializedName

/**
 * A logged-in member. Sent as JSON in request bodies and in the websocket Authorization header.
 */
data class MemberApiParam(
    @SerializedName("AppId")
    override val appId: Int,
    @SerializedName("Guid")
    override val guid: String,
    @SerializedName("AuthToken")
    override val authToken: String
) : ApiParam
