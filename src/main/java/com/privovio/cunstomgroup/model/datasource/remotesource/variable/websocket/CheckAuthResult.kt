/*
 * Gson mapping of the Error and HasAuth keys; hasAuth stays false when HasAuth is absent from the
 * JSON.
 */
package com.privovio.cunstomgroup.model.datasource.remotesource.variable.websocket

import com.google.gson.annotations.SerializedName

class CheckAuthResult {
    @SerializedName("Error")
    var error: Error? = null

    @SerializedName("HasAuth")
    var hasAuth: Boolean? = false
}
