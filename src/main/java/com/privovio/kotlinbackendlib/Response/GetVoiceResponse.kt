/*
 * Adds a two-dimensional string array, read from "Data", to the base response.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetVoiceResponse : BaseResponse() {

    @SerializedName("Data")
    var Data: Array<Array<String>> = emptyArray()
}
