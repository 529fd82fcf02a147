package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

/**
 * Properties are capitalized to match the server JSON keys; Message defaults to an empty string.
 */
class Error {
    @SerializedName("Code")
    var Code:Int = 0
    @SerializedName("Message")
    var Message = ""
}
