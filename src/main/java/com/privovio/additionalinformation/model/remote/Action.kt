/*
 * Models the two WebSocket operations, subscribe and unsubscribe, as a sealed hierarchy, and each
 * variant turns itself into a WebSocketRequest through getRequest(). The two variants differ only
 * in the action string they send and the RESPONSE_ACTION string they expose publicly. Their
 * secondary constructors copy dataType, providerType, columnNames and keyNamePath from an
 * ISubscribeChannel.
 */
package com.privovio.additionalinformation.model.remote

import com.privovio.additionalinformation.model.vo.WebSocketRequest

/**
 * Because the class is sealed, a when over Action is exhaustive with just the two nested variants.
 */
sealed class Action : IAction {

    data class SubscribeData(
        val dataType: String,
        val providerType: String,
        val columnNames: List<String> = emptyList(),
        val keyNamePath: List<String> = emptyList(),
        val value: String = ""
    ) : Action() {

        companion object {
            /**
             * Sent as the action field of every request built by getRequest().
             */
            private const val requestAction = "Subscribe"
            const val RESPONSE_ACTION = "SubscribeChooseColumnsResult"
        }

        /**
         * Reuses one channel definition, so only value is supplied on each call.
         */
        constructor(subscribeChannel: ISubscribeChannel, value: String) : this(
            dataType = subscribeChannel.dataType,
            providerType = subscribeChannel.providerType,
            columnNames = subscribeChannel.columnNames,
            keyNamePath = subscribeChannel.keyNamePath,
            value = value
        )

        override fun getRequest(): WebSocketRequest {
            return WebSocketRequest(
                action = requestAction,
                dataType = dataType,
                providerType = providerType,
                columnNames = columnNames,
                keyNamePath = keyNamePath,
                value = value
            )
        }
    }

    data class UnsubscribeData(
        val dataType: String,
        val providerType: String,
        val columnNames: List<String> = emptyList(),
        val keyNamePath: List<String> = emptyList(),
        val value: String = ""
    ) : Action() {

        companion object {
            /**
             * Unsubscribe requests carry this action, and every other field matches SubscribeData.
             */
            private const val requestAction = "Unsubscribe"
            const val RESPONSE_ACTION = "UnsubscribeChooseColumnsResult"
        }

        constructor(subscribeChannel: ISubscribeChannel, value: String) : this(
            dataType = subscribeChannel.dataType,
            providerType = subscribeChannel.providerType,
            columnNames = subscribeChannel.columnNames,
            keyNamePath = subscribeChannel.keyNamePath,
            value = value
        )

        override fun getRequest(): WebSocketRequest {
            return WebSocketRequest(
                action = requestAction,
                dataType = dataType,
                providerType = providerType,
                columnNames = columnNames,
                keyNamePath = keyNamePath,
                value = value
            )
        }
    }
}
