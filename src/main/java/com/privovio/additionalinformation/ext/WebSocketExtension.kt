package com.privovio.additionalinformation.ext

import okhttp3.WebSocket

/**
 * The socket's identity hash, which tells sockets apart in the logs.
 */
internal fun WebSocket.toMemoryPosition(): String = Integer.toHexString(System.identityHashCode(this))
