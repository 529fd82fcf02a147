/*
 * Gson model whose Data rows are string arrays, empty until parsed.
 */
package com.example.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.google.gson.annotations.SerializedName

class GetDtNOLevelResponse: BaseResponse() {
    @SerializedName("Data")
    var Data: Array<Array<String>> = arrayOf()
}
