/*
 * Turns socket messages and polled channel status into four observable values: an integer channel
 * state, the broadcast start time, a concurrent-viewer (ccu) count and a hit count. call() decodes
 * "live_events" and "live_stat" payloads with Moshi, and handleStatus() reads a CMS status object.
 * Both write through postValue, mostly via postIfChanged, so observers get the updates on the main
 * thread. State and ccu depend on each other: state 4 forces the ccu to 0, and the fallback to
 * state 2 does not replace a 4.
 */
package io.privobex.android.sdk.media;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.squareup.moshi.Moshi;

import io.socket.emitter.Emitter;
import io.privobex.android.sdk.media.api.CmsServiceEndPoint;

import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

public class LiveStreamStatsListener implements Emitter.Listener{

    /**
     * Moshi target for "live_events" payloads; any field missing from the JSON stays null, or
     * false for the DVR flag.
     */
    private static class StreamStatus {
        String broadcastingState;
        String eventState;
        boolean isLiveDVREnabled;
        Long broadcastStartTime;
    }

    /**
     * Moshi target for "live_stat" payloads; type selects which counter the value updates.
     */
    private static class StatMessage {
        String type;
        int value;
    }

    private final MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();
    private final MutableLiveData<Long> broadcastStartLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> ccuLiveData = new MutableLiveData<>();
    private final MutableLiveData<Integer> hitCountLiveData = new MutableLiveData<>();

    LiveStreamStatsListener() {
        resetLiveData();
    }

    /**
     * Returns the entry only when it is a Double; a null map, a missing key or any other type
     * gives null.
     */
    private Double getDoubleValue(@Nullable Map<String, Object> map, String name) {
        if (map == null || !map.containsKey(name) || !(map.get(name) instanceof Double)) {
            return null;
        }
        return (Double)map.get(name);
    }

    /**
     * The == check covers two nulls and the same instance, and equals covers equal boxed numbers,
     * so repeating a value does not wake observers.
     */
    private <T> void postIfChanged(MutableLiveData<T> liveData, T value) {
        T oldValue = liveData.getValue();
        if (oldValue == value || (oldValue != null && oldValue.equals(value))) {
            return;
        }
        liveData.postValue(value);
    }

    /**
     * Non-null counts are raised to at least 1, so 0 becomes 1, while state 4 replaces any value,
     * null included, with 0.
     */
    private void updateCcuCount(@Nullable Integer newValue, int state) {
        if (newValue != null) {
            newValue = Math.max(newValue, 1);
        }
        if (state == 4) {
            // reset CCU count when channel is ended.
            newValue = 0;
        }
        postIfChanged(ccuLiveData, newValue);
    }

    /**
     * Posts state 0 and clears the other three values; the constructor calls it so a new instance
     * starts from this point.
     */
    void resetLiveData() {
        postIfChanged(stateLiveData, 0);
        postIfChanged(broadcastStartLiveData, null);
        postIfChanged(ccuLiveData, null);
        postIfChanged(hitCountLiveData, null);
    }

    void handleStatus(CmsServiceEndPoint.ChannelStatus status) {
        int state = Utils.toChannelState(status.status);
        // Only state 4 is taken from the polled status, and it is posted even when it has not
        // changed; other states come from the socket events.
        if (state == 4) {
            stateLiveData.postValue(state);
        }
        Double ccu = getDoubleValue(status.ccu_statistic_summary, "ccu");
        // The double is truncated before the clamp, so 12.9 becomes 12.
        updateCcuCount(ccu != null ? ccu.intValue() : null, state);
        Double hitCount = getDoubleValue(status.statistic_summary, "hit_count_sum");
        hitCountLiveData.postValue(hitCount != null ? hitCount.intValue() : null);
    }

    LiveData<Integer> getState() {
        return stateLiveData;
    }

    LiveData<Long> getBroadcastStartTime() {
        return broadcastStartLiveData;
    }

    @Override
    public void call(Object... args) {
        // Expects the event name at index 0 and a JSONObject payload at index 2; any other shape
        // is dropped.
        if (!(args[0] instanceof String) || args.length < 3 || args[2] == null) {
            return;
        }
        String message = ((JSONObject)args[2]).toString();
        switch ((String)args[0]) {
            case "live_events":
                StreamStatus statusMessage;
                try {
                    // A new Moshi instance is built for each message; a malformed payload makes
                    // fromJson throw, and the message is ignored.
                    statusMessage = (new Moshi.Builder().build().adapter(
                            StreamStatus.class).fromJson(message));
                } catch (IOException e) {
                    return;
                }
                if (statusMessage == null) {
                    return;
                }
                // Order matters here. The DVR rule is checked first, then eventState. A non-empty
                // eventState stops broadcastingState from being read, so an eventState other than
                // "ended" together with broadcastingState "live" changes nothing.
                if (TextUtils.isEmpty(statusMessage.broadcastingState)
                        && statusMessage.isLiveDVREnabled
                        && stateLiveData.getValue() != 0
                        && stateLiveData.getValue() != 2
                        && stateLiveData.getValue() != 4) {
                    // no broadcasting state while DVR is enabled and the state is not 0, 2 or 4
                    postIfChanged(stateLiveData, 5);
                } else if (!TextUtils.isEmpty(statusMessage.eventState)) {
                    switch (statusMessage.eventState) {
                        case "ended":
                            postIfChanged(stateLiveData, 4);
                            postIfChanged(ccuLiveData, 0);
                            break;
                    }
                } else if (!TextUtils.isEmpty(statusMessage.broadcastingState)) {
                    switch (statusMessage.broadcastingState) {
                        case "waitingForStream":
                            postIfChanged(stateLiveData, 3);
                            break;
                        case "live":
                            postIfChanged(stateLiveData, 1);
                            break;
                    }
                } else if (stateLiveData.getValue() != 4) {
                    postIfChanged(stateLiveData, 2);
                }
                // Runs for every live_events message, so a message without a start time clears an
                // earlier one.
                if (statusMessage.broadcastStartTime == null) {
                    postIfChanged(broadcastStartLiveData, null);
                } else {
                    postIfChanged(broadcastStartLiveData, statusMessage.broadcastStartTime);
                }
                break;
            case "live_stat":
                StatMessage statMessage;
                try {
                    statMessage = (new Moshi.Builder().build().adapter(
                            StatMessage.class).fromJson(message));
                } catch (IOException e) {
                    return;
                }
                if (statMessage == null) {
                    return;
                }
                switch (statMessage.type) {
                    case "ccu":
                        // The clamp uses the state currently held, so a ccu that arrives after
                        // state 4 is posted as 0.
                        updateCcuCount(statMessage.value, stateLiveData.getValue());
                        break;
                    case "hit_count":
                        postIfChanged(hitCountLiveData, statMessage.value);
                        break;
                }
                break;
        }
    }

    LiveData<Integer> getCcu() {
        return ccuLiveData;
    }

    LiveData<Integer> getHitCount() {
        return hitCountLiveData;
    }
}
