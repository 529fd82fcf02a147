package com.privovio.backend2.common.service.api.registerguestaccount

import com.google.gson.annotations.SerializedName

/**
 * Reply to registering a guest account.
 */
data class RegisterGuestAccountResponse(
    @SerializedName("ResponseCode")
    val responseCode: Int?
)
