/*
 * Gson-mapped error with a numeric code that defaults to 0, and a message.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

import com.google.gson.annotations.SerializedName

class Error {
	@SerializedName("Code")
	var code  = 0

	@SerializedName("Message")
	var message : String? = null
}
