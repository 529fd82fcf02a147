/*
 * Gson model holding a Title row and Data rows of strings.
 */
package com.example.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

class GetDtNOWaveValueResponse: BaseResponse() {
    @SerializedName("Title")
    var title: Array<String> = arrayOf()
    @SerializedName("Data")
    var data: Array<Array<String>> = arrayOf()
}
