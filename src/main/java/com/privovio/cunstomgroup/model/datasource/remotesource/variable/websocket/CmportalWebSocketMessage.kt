/*
 * Gson envelope of a websocket message: Action and Error are typed, while Data stays an unparsed
 * JsonObject.
 */
package com.privovio.cunstomgroup.model.datasource.remotesource.variable.websocket

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

class CmportalWebSocketMessage {
    @SerializedName("Data")
    var data: JsonObject? = null

    @SerializedName("Error")
    var error: Error? = null

    @SerializedName("Action")
    var action: String = ""
}
