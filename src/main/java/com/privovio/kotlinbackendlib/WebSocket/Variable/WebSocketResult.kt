/*
 * Callbacks for a WebSocket connect, a close with its reason, an error, and each message with its
 * action and parsed data.
 */
package com.privovio.kotlinbackendlib.WebSocket.Variable

import com.privovio.kotlinbackendlib.Response.ColumnRowResponse

interface WebSocketResult {
    fun onConnect()
    fun onClose(reason: String)
    fun onError()
    fun onMessage(action: String, data: ColumnRowResponse)
}
