/*
 * Gson-parsed channel request result: the channel name, a success flag that defaults to false, and
 * an optional error.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

import com.google.gson.annotations.SerializedName

open class ChannelResult {
	@SerializedName("ChannelName")
	var channelName: String? = null

	@SerializedName("IsSuccess")
	var isSuccess = false

	var error: Error? = null
}
