/*
 * Gson-parsed authorization check result, in which hasAuth stays false when the JSON has no
 * HasAuth key.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

import com.google.gson.annotations.SerializedName

class CheckAuthResult {
	@SerializedName("Error")
	var error: Error? = null

	@SerializedName("HasAuth")
	var hasAuth = false
}
