/*
 * Represents a caller without an account.
 */
package com.privovio.backend2.base.model.request

import com.google.gson.annotations.SerializedName

/**
 * A visitor with no account: only the app is known, so guid and token are empty.
 */
data class GuestApiParam(
    @SerializedName("AppId")
    override val appId: Int
) : ApiParam {
    /**
     * These are computed getters with no backing field, so Gson serializes only AppId for a guest.
     */
    override val guid: String get() = ""
    override val authToken: String get() = ""
}
