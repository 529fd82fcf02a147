/*
 * Supplies the fixed description of the liquidation signal channel, building each of its two lists
 * once, on first use, and returning the same instance afterwards.
 */
package com.privovio.additionalinformation.model.vo;

import com.privovio.additionalinformation.model.remote.ISubscribeChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes the ILiquidationSignal channel served by IRealtimeProvider, with no key path.
 */
public final class ISubscribeChannel_LiquidationSignal_Impl implements ISubscribeChannel {
    /**
     * Volatile so that a list published inside the lock is seen fully built by threads that read
     * it on the unlocked fast path.
     */
    public volatile List<String> _columnNames_Impl;

    public volatile List<String> _keyNamePath_Impl;

    @Override
    public List<String> getColumnNames() {
        if (_columnNames_Impl != null) {
            return _columnNames_Impl;
        }
        synchronized(this) {
            // Checked again under the lock because another thread may have built the list between
            // the first check and entering synchronized; without the check two lists could be
            // made.
            if (_columnNames_Impl == null) {
                final List<String> _tmpList;
                // The data columns after the leading data type: market type and flow group.
                _tmpList = new ArrayList<>(2);
                _tmpList.add("市場類別");
                _tmpList.add("流量群組");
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
                _keyNamePath_Impl = new ArrayList<>(0);
            }
            return _keyNamePath_Impl;
        }
    }

    @Override
    public String getDataType() {
        return "ILiquidationSignal";
    }

    @Override
    public String getProviderType() {
        return "IRealtimeProvider";
    }
}
