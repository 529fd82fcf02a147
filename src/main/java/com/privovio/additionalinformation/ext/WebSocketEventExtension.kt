/*
 * Turns a websocket text message into a ChannelEvent by splitting it on commas and reading the
 * first field as the action. Subscribe and unsubscribe results are parsed from the remaining
 * fields as a WebSocketResponse, and a null parse or result becomes ChannelEvent.Error. Any other
 * action becomes real-time raw data.
 */
package com.privovio.additionalinformation.ext

import com.privovio.additionalinformation.model.json.JsonParser
import com.privovio.additionalinformation.model.remote.WebSocketEvent
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.WebSocketResponse
import java.util.Locale

private const val DATA_SPLIT_CHAR = ','

fun WebSocketEvent.Message.toChannelEvent(
    typeName: String,
    parser: JsonParser
): ChannelEvent {
    val result = data.split(DATA_SPLIT_CHAR)
    // split always returns at least one element, so action is the text before the first comma, or
    // all of data.
    val action = result.firstOrNull() ?: ""

    return when (action) {
        "SubscribeChooseColumnsResult" -> {
            val channelEvent = parser.fromJson(
                getSubscriptionEventRawJson(result, action),
                WebSocketResponse::class.java
            )

            channelEvent?.getSubscribe(webSocket)
                ?: error(typeName)
        }
        "UnsubscribeChooseColumnsResult" -> {
            val channelEvent = parser.fromJson(
                getSubscriptionEventRawJson(result, action),
                WebSocketResponse::class.java
            )

            channelEvent?.getUnSubscribe(webSocket)
                ?: error(typeName)
        }
        else -> {
            val dataType = result.getMessageDataType()
            ChannelEvent.Message.RealTime.RawData(dataType, listOf(result))
        }
    }
}

private fun getSubscriptionEventRawJson(result: List<String>, action: String): String {
    // minus drops only the first occurrence, the action, and rejoining with commas restores JSON
    // that the split broke apart: ["X", "{a:1", "b:2}"] gives "{a:1,b:2}".
    return (result - action).joinToString(",")
}

private fun error(typeName: String): ChannelEvent.Error {
    return ChannelEvent.Error(
        typeName,
        IllegalArgumentException("${typeName.capitalize(Locale.US)}'s subscribeResult not success parse.")
    )
}
