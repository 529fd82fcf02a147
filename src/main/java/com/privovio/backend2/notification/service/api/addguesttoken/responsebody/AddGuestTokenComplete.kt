package com.privovio.backend2.notification.service.api.addguesttoken.responsebody

import com.google.gson.annotations.SerializedName

/**
 * Result of adding a guest token.
 *
 * @property isSuccess true: is success.
 */
data class AddGuestTokenComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
)
