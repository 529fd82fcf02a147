/*
 * Wraps the OkHttp WebSocket listener callbacks in one sealed type, so a consumer can switch over
 * open, message, normal close and failure.
 */
package com.privovio.additionalinformation.model.remote

import okhttp3.Response
import okhttp3.WebSocket

/**
 * What the WebSocket listener reports, each with the socket it came from.
 */
sealed class WebSocketEvent(open val webSocket: WebSocket) {

    data class Open(override val webSocket: WebSocket) : WebSocketEvent(webSocket)

    data class Message(override val webSocket: WebSocket, val data: String) : WebSocketEvent(webSocket)

    sealed class Closed(webSocket: WebSocket) : WebSocketEvent(webSocket) {

        data class Complete(override val webSocket: WebSocket, val code: Int, val reason: String) :
            Closed(webSocket)

        /**
         * response is nullable because OkHttp may report a failure without any HTTP reply.
         */
        data class Failure(override val webSocket: WebSocket, val throwable: Throwable, val response: Response?) :
            Closed(webSocket)
    }
}
