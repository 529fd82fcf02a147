/*
 * Maps a raw row to a LiquidationSignal and back, with column 0 the data type, 1 the market type
 * and 2 the flow group.
 */
package com.privovio.additionalinformation.model.vo;

import com.privovio.additionalinformation.model.datamanager.IDataParser;

import java.util.Arrays;
import java.util.List;

import kotlin.text.StringsKt;

/**
 * Converts a column list with exactly three entries, in the order that toOrigin writes them.
 */
public final class IDataParser_LiquidationSignal_Impl implements IDataParser {
    @Override
    public ChannelEvent.Message.Base parse(List<String> origin) {
        final String dataType;
        dataType = origin.get(0);
        final int marketType;
        final Integer marketTypeOrNull;
        // toIntOrNull does not trim, so " 3" or an empty string gives null, and a row shorter than
        // three entries throws from get.
        marketTypeOrNull = StringsKt.toIntOrNull(origin.get(1));
        // A missing or unparsable number becomes Integer.MIN_VALUE, so the field is never null.
        marketType = marketTypeOrNull == null ? Integer.MIN_VALUE : marketTypeOrNull;
        final int flowGroup;
        final Integer flowGroupOrNull;
        flowGroupOrNull = StringsKt.toIntOrNull(origin.get(2));
        flowGroup = flowGroupOrNull == null ? Integer.MIN_VALUE : flowGroupOrNull;

        return new LiquidationSignal(dataType, marketType, flowGroup);
    }

    @Override
    public List<String> toOrigin(ChannelEvent.Message.Base vModel) {
        final LiquidationSignal model = (LiquidationSignal) vModel;
        // A MIN_VALUE field is written as "-2147483648", which parse reads back to the same value,
        // so a round trip keeps it; an argument that is not a LiquidationSignal throws
        // ClassCastException.
        return Arrays.asList(model.getDataType(), String.valueOf(model.getMarketType()), String.valueOf(model.getFlowGroup()));
    }
}
