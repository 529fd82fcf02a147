package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys are capitalized (Code, Message); message defaults to an empty string.
 */
class Error {
    @SerializedName("Code")
    var code:Int = 0
    @SerializedName("Message")
    var message = ""
}
