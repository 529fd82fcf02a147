package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.Error
import com.google.gson.annotations.SerializedName

/**
 * 錯誤物件回傳
 */
class ErrorResponse {

    /**
     * Error本體
     */
    @SerializedName("Error")
    var error: Error = Error()
}
