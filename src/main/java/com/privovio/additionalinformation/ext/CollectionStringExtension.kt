/*
 * Reads positional fields of a comma-split message: index 0 is the data type, index 1 the market
 * type code and index 2 the flow group code.
 */
package com.privovio.additionalinformation.ext

import com.privovio.additionalinformation.model.vo.ChannelEvent

fun List<String>.getMessageDataType(): String {
    return getOrNull(0) ?: ""
}

fun List<String>.getMarketType(): ChannelEvent.Message.RealTime.CleanSign.MarketType {
    val rawType = getOrNull(1)?.toIntOrNull()
        ?: ChannelEvent.Message.RealTime.CleanSign.MarketType.UNKNOWN.type
    return ChannelEvent.Message.RealTime.CleanSign.MarketType.getType(rawType)
}

fun List<String>.getFlowGroup(): ChannelEvent.Message.RealTime.CleanSign.MarketType.FlowGroup? {
    // A missing or non-numeric code yields null here, whereas getMarketType falls back to
    // UNKNOWN's code.
    return getOrNull(2)
        ?.toIntOrNull()
        ?.let { rawFlowGroup ->
            ChannelEvent.Message.RealTime.CleanSign.MarketType.FlowGroup.getGroup(rawFlowGroup)
        }
}
