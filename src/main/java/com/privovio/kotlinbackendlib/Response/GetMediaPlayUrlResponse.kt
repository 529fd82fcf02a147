/*
 * Holds a single Url string, defaulting to empty when that key is absent.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

data class GetMediaPlayUrlResponse (
        @SerializedName("Url") val url: String = ""
)
