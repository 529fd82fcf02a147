package com.privovio.additionalinformation.model.vo

/**
 * 清算獲利交易時機點通知訊號
 * @property dataType String
 * @property marketType Int
 * @property flowGroup Int
 * @constructor
 */
data class LiquidationSignal(
    override val dataType: String,
    val marketType: Int,
    val flowGroup: Int,
) : ChannelEvent.Message.Base(dataType = dataType) {
    companion object {
        const val DATA_TYPE = "ILiquidationSignal"
        private const val EQUAL = true
        private const val NON_EQUAL = false
    }

    override fun equals(other: Any?): Boolean {
        if (other is LiquidationSignal) {
            // An unknown flow group on either side matches any flow group, so equality is decided by
            // market type alone.
            if (flowGroup != ChannelEvent.Message.RealTime.CleanSign.MarketType.FlowGroup.UNKNOWN.type &&
                other.flowGroup != ChannelEvent.Message.RealTime.CleanSign.MarketType.FlowGroup.UNKNOWN.type
            ) {
                if (marketType == other.marketType &&
                    flowGroup == other.flowGroup
                ) {
                    return EQUAL
                }
            } else {
                if (marketType == other.marketType) {
                    return EQUAL
                }
            }
        } else {
            // Non-LiquidationSignal values fall back to the base class comparison.
            return super.equals(other)
        }
        return NON_EQUAL
    }

    override fun hashCode(): Int {
        // Hashes the market type only, since signals that compare equal always share it.
        return marketType.hashCode()
    }
}
