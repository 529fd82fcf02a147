package com.privovio.kotlinbackendlib.WebSocket.Variable

import com.google.gson.annotations.SerializedName

/**
 * Shared shape for channel subscribe and unsubscribe replies; subclasses add nothing, so the two
 * reply kinds differ only by type.
 */
open class ChannelResult {
	@SerializedName("ChannelName")
	var ChannelName: String? = null

	@SerializedName("IsSuccess")
	var IsSuccess = false

	var Error: Error? = null
}
