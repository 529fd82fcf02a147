/*
 * Contract for a WebSocket client that tracks its connection state, exposes WebSocketEvent streams
 * through a processor and two flowables, and sends channel subscriptions and unsubscriptions.
 */
package com.privovio.additionalinformation.model.remote

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor

/**
 * Websocket client
 */
interface IWebSocketProvider {

    /**
     * 連線狀態
     */
    var state: ConnectState

    val processor: FlowableProcessor<WebSocketEvent>
    val event: Flowable<WebSocketEvent>
    val subscriptionEvent: Flowable<WebSocketEvent>

    enum class ConnectState {
        OPEN,
        CLOSE_FAILURE,
        CLOSE_COMPLETE;

        // Only OPEN counts as connected, and both close states, failure and complete, report
        // false.
        fun isConnected(): Boolean {
            return when (this) {
                OPEN -> true
                CLOSE_FAILURE, CLOSE_COMPLETE -> false
            }
        }
    }


    fun subscribe(subscribeChannel: ISubscribeChannel, value: String = ""): Boolean
    fun unsubscribe(subscribeChannel: ISubscribeChannel, value: String = ""): Boolean
    fun release()
}
