/*
 * Maps the config reply onto ISuccess using ResponseCode and ResponseMsg alone.
 */
package com.privovio.backend2.common.service.api.getconfig

import com.privovio.backend2.base.model.response.error.ISuccess
import com.google.gson.annotations.SerializedName

/**
 * The app's config for this version and device.
 */
data class GetConfigResponseBody(
    @SerializedName("ResponseCode")
    val responseCode: Int?,
    @SerializedName("ResponseMsg")
    val responseMsg: String?
) : ISuccess {
    /**
     * With no ResponseMsg, the text is the fixed "Default Message".
     */
    override fun getErrorMessage(): String {
        return responseMsg ?: "Default Message"
    }

    /**
     * A missing code reports -1, and a code of -1 or 0 also fails the success check below.
     */
    override fun getErrorCode(): Int {
        return responseCode ?: -1
    }

    /**
     * Only code 1 counts as success.
     */
    override fun isResponseSuccess(): Boolean {
        return responseCode == 1
    }
}
