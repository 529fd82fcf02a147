/*
 * Converts between a Signal and its five-string raw form, ordered dataType, isMeet, commKey,
 * signalTime, channelId. parse and toOrigin use the same order, so a Signal keeps its values
 * through a round trip.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.model.datamanager.IDataParser;
import com.privovio.additionalinformation.model.vo.ChannelEvent;
import com.privovio.additionalinformation.util.PrimitiveParser;

import java.util.Arrays;
import java.util.List;

public final class IDataParser_Signal_Impl implements IDataParser {
    @Override
    public ChannelEvent.Message.Base parse(List<String> origin) {
        final String dataType;
        dataType = origin.get(0);
        final boolean isMeet;
        // Only the text "true", in any letter case, gives true; any other text, null included,
        // gives false.
        isMeet = Boolean.parseBoolean(origin.get(1));
        final String commKey;
        commKey = origin.get(2);
        final long signalTime;
        final Long signalTimeOrNull;
        signalTimeOrNull = PrimitiveParser.INSTANCE.parseLongOrNull(origin.get(3));
        // When parseLongOrNull returns null, the time becomes Long.MIN_VALUE instead of causing a
        // failure.
        signalTime = signalTimeOrNull == null ? Long.MIN_VALUE : signalTimeOrNull;
        final String channelId;
        channelId = origin.get(4);

        // The constructor's argument order differs from the list order: commKey and channelId come
        // before isMeet and signalTime.
        return new Signal(dataType, commKey, channelId, isMeet, signalTime);
    }

    @Override
    public List<String> toOrigin(ChannelEvent.Message.Base vModel) {
        final Signal model = (Signal) vModel;
        return Arrays.asList(model.getDataType(), String.valueOf(model.isMeet()), model.getCommKey(), String.valueOf(model.getSignalTime()), model.getChannelId());
    }
}
