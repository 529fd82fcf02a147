/*
 * Gson-mapped WebSocket message envelope holding the action name, the data left as raw JSON, and
 * an optional error.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class WebSocketResponse {
    @SerializedName("Action")
    var action: String = ""

    @SerializedName("Data")
    var data: JsonObject? = null

    @SerializedName("Error")
    var error: Error? = null
}
