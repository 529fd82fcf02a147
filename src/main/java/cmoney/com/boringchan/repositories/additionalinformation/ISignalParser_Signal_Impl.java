/*
 * Builds a five-item raw list ordered dataType, url, commKey, iso8601Time, subsKey, which follows
 * the same slot order that IDataParser_Signal_Impl.parse reads.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.model.datamanager.ISignalParser;

import java.util.Arrays;
import java.util.List;

public final class ISignalParser_Signal_Impl implements ISignalParser {
    @Override
    public List<String> generateSignalRawValue(String dataType, String subsKey, String commKey,
            String url, String iso8601Time) {
        return Arrays.asList(dataType, url, commKey, iso8601Time, subsKey);
    }
}
