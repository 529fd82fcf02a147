/*
 * The play URL reply. Extending CMoneyError lets call turn a server error detail into a failure.
 */
package com.privovio.backend2.media.service.api.getmediaurl

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class MediaUrl(
    @SerializedName("Url")
    val url: String?
) : CMoneyError()
