/*
 * Converts liquidation signals between a raw string list, the CleanSign real-time message and the
 * LiquidationSignal value object. LiquidationSignal carries market type and flow group as integer
 * codes. A missing flow group becomes -1 on the way in.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.ext.getFlowGroup
import com.privovio.additionalinformation.ext.getMarketType
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal

class LiquidationSignalParser:IParser<LiquidationSignal> {
    /**
     * Takes the data type from index 0, so an empty list throws; market type and flow group come
     * from list extension lookups.
     */
    override fun parse(data: List<String>): LiquidationSignal {
        return LiquidationSignal(
            dataType = data[0],
            marketType = data.getMarketType().type,
            flowGroup = data.getFlowGroup()?.type ?: -1
        )
    }

    fun parse(data: ChannelEvent.Message.RealTime.CleanSign):LiquidationSignal{
        return LiquidationSignal(
            dataType = data.dataType,
            marketType = data.marketType.type,
            flowGroup = data.flowGroup?.type ?: -1
        )
    }

    /**
     * Turns the integer codes back into CleanSign enums through their lookups; a -1 flow group is
     * passed to getGroup as is.
     */
    fun parse(data: LiquidationSignal):ChannelEvent.Message.RealTime.CleanSign{
        return ChannelEvent.Message.RealTime.CleanSign(
            dataType = data.dataType,
            marketType = ChannelEvent.Message.RealTime.CleanSign.MarketType.getType(data.marketType),
            flowGroup = ChannelEvent.Message.RealTime.CleanSign.MarketType.FlowGroup.getGroup(data.flowGroup)
        )
    }

    /**
     * Writes data type, market code and flow-group code in that order, all as strings.
     */
    override fun toOrigin(data: LiquidationSignal): List<String> {
        return listOf(data.dataType,data.marketType.toString(),data.flowGroup.toString())
    }
}
