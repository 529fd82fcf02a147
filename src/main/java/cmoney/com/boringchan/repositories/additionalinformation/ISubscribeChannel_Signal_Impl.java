/*
 * Describes the subscription channel for the "ISignal" data type on the realtime provider. It
 * supplies four column names and a one-item key path, ["Channel"]. Each list is built lazily once
 * and then returned as the same instance on every later call.
 */
package cmoney.com.boringchan.repositories.additionalinformation;

import com.privovio.additionalinformation.model.remote.ISubscribeChannel;

import java.util.ArrayList;
import java.util.List;

public final class ISubscribeChannel_Signal_Impl implements ISubscribeChannel {
    public volatile List<String> _columnNames_Impl;

    public volatile List<String> _keyNamePath_Impl;

    @Override
    public List<String> getColumnNames() {
        if (_columnNames_Impl != null) {
            return _columnNames_Impl;
        }
        synchronized(this) {
            if (_columnNames_Impl == null) {
                final List<String> _tmpList;
                _tmpList = new ArrayList<>(4);
                _tmpList.add("是否成立");
                _tmpList.add("標的");
                _tmpList.add("訊號時間");
                _tmpList.add("訊號頻道");
                // The list is filled completely before it is stored in the volatile field, so a
                // caller on the unlocked fast path only ever sees a finished list.
                _columnNames_Impl = _tmpList;
            }
            return _columnNames_Impl;
        }
    }

    @Override
    public List<String> getKeyNamePath() {
        if (_keyNamePath_Impl != null) {
            return _keyNamePath_Impl;
        }
        synchronized(this) {
            if (_keyNamePath_Impl == null) {
                final List<String> _tmpList;
                _tmpList = new ArrayList<>(1);
                _tmpList.add("Channel");
                _keyNamePath_Impl = _tmpList;
            }
            return _keyNamePath_Impl;
        }
    }

    @Override
    public String getDataType() {
        // Matches the "ISignal" key used for Signal in BoringSignalManager_Impl and
        // SignalSubscriptionHandler_Impl.
        return "ISignal";
    }

    @Override
    public String getProviderType() {
        return "IRealtimeProvider";
    }
}
