/*
 * Extracts the target string from a parsed row: market type 3 gives "3", and Integer.MIN_VALUE
 * gives "-2147483648". Any other model type throws ClassCastException.
 */
package com.privovio.additionalinformation.model.vo;

import com.privovio.additionalinformation.model.datamanager.IGetTarget;

public final class IGetTarget_LiquidationSignal_Impl implements IGetTarget {
    @Override
    public String getTarget(ChannelEvent.Message.Base vModel) {
        // Liquidation signals are targeted by their market type, which is the second column.
        return String.valueOf(((LiquidationSignal) vModel).getMarketType());
    }
}
