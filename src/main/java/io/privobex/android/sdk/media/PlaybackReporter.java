/*
 * Sends playback analytics events through a Retrofit client whose base URL and identifiers come
 * from the media item's source URL. The expected order is: startSession sends "init" with a new
 * session id, startPlayback sends "start" once until reset, resume, pausePlayback and onSeek run
 * during playback, and endPlayback sends "end". While tracking, a 30-second Handler timer sends
 * "view" events for the seconds between lastReportedPosition and the current second. The current
 * second is the player position for on-demand media and wall-clock time in live mode. Server
 * responses are ignored.
 */
package io.privobex.android.sdk.media;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.util.Log;

import com.franmontiel.persistentcookiejar.PersistentTrayCookieJar;
import com.google.android.exoplayer2.ExoPlayer;
import com.ikala.android.httptask.iKalaHttpUtils;

import io.privobex.android.sdk.authentication.credential.Credential;
import io.privobex.android.sdk.media.item.MediaItem;
import io.privobex.android.sdk.media.api.RevealerEndPoint;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Class to collect statistic data, calculate and send measurements to the endpoint server.
 */
class PlaybackReporter {
    private static final String TAG = PlaybackReporter.class.getSimpleName();
    /**
     * Locale.US keeps '.' as the decimal separator so Double.valueOf can read the text back;
     * coordinates are cut to at most 8 decimals, so 25.0339639123 becomes 25.03396391.
     */
    private static final DecimalFormat DECIMAL_FORMAT =
            new DecimalFormat("#.########", new DecimalFormatSymbols(Locale.US));
    /**
     * Bound to the looper of the thread that builds the reporter; periodic reports run on it.
     */
    private Handler handler = new Handler();

    private String mediaId;
    private String account;
    private String playlist;
    private String displayTitle;
    private String sessionId;
    private String sessionTag;
    private String clientTag;
    private String mode;
    private String channel;
    private String uid;
    private Integer showBar;
    private String mediaUri;
    private boolean started = false;
    private boolean startFlag = false;
    private RevealerEndPoint revealerEndPoint;
    private boolean tracking = false;
    /**
     * Second where the next view interval starts; null until resume or onSeek sets it.
     */
    private Integer lastReportedPosition;
    private Long broadcastStartedAt;
    private ExoPlayer player;
    private Location location;

    private Retrofit createRetrofit(String baseUrl) {
        OkHttpClient.Builder builder = iKalaHttpUtils.getOkHttpClient().newBuilder()
                .cookieJar(new PersistentTrayCookieJar(Credential.getContext()));
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .callFactory(builder.build())
                .addConverterFactory(MoshiConverterFactory.create())
                .build();
    }

    private void sendEvent(String name, Integer start, Integer end) {
        // Needs mediaId and the endpoint, which parseSourceUrl sets; without them the event is
        // only logged.
        if (mediaId == null || revealerEndPoint == null) {
            Log.e(TAG, "sendEvent failed, mMediaId: " + mediaId
                    + " and mRevealerEndPoint: " + revealerEndPoint);
            return;
        }
        long timestamp = System.currentTimeMillis();
        // start_flag is sent only with "start" events: 1 when playback was set to begin at once,
        // else 0.
        Integer start_flag = name.equals("start") ? (startFlag ? 1 : 0) : null;
        Double longitude = null;
        Double latitude = null;
        if (location != null) {
            try {
                latitude = Double.valueOf(DECIMAL_FORMAT.format(location.getLatitude()));
                longitude = Double.valueOf(DECIMAL_FORMAT.format(location.getLongitude()));
            } catch (NumberFormatException e) {
                Log.w(TAG, "Fail to parse latitude/longitude, exception: " + e);
                latitude = null;
                longitude = null;
            }
        }
        // ignore response from endpoint server
        revealerEndPoint.dataCollect(
                account, mediaId, playlist, uid, name, start, end, start_flag, timestamp,
                sessionId, mode, displayTitle, sessionTag, clientTag, broadcastStartedAt, channel,
                showBar, mediaUri, latitude, longitude).enqueue(ignoreResponseCallback);
    }

    /**
     * Truncates, so 1999 ms gives 1.
     */
    private int toSeconds(long timeInMs) {
        return (int) (timeInMs / 1000);
    }

    private void applyMediaInfo(MediaItem mediaItem) {
        final MediaMetadataCompat meta = mediaItem.getMetadata();
        final Bundle extras = mediaItem.getExtras();

        // If the URL does not parse, the identifiers and endpoint of the previous item stay in
        // place.
        parseSourceUrl(extras.getString("KEY_C_URL"));
        displayTitle = meta.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE);
        broadcastStartedAt = null;
        // The start time is read only for live items; a missing or malformed value leaves it null.
        // The pattern expects UTC with a literal trailing Z.
        if (mode.equals("live")) {
            SimpleDateFormat format =
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                broadcastStartedAt =
                        format.parse(extras.getString("broadcast_started_at")).getTime();
            } catch (ParseException | NullPointerException e) {
            }
        }
        mediaUri = Utils.formatMediaUri(meta.getString("android.media.metadata.MEDIA_URI"));
    }

    private void parseSourceUrl(String url) {
        HttpUrl httpUrl = Utils.parseUrl(url);
        if (httpUrl == null) {
            return;
        }
        revealerEndPoint = createRetrofit(Utils.getBaseUrl(httpUrl))
                .create(RevealerEndPoint.class);
        mediaId = httpUrl.queryParameter("video");
        account = httpUrl.queryParameter("account");
        playlist = httpUrl.queryParameter("plist");
        mode = httpUrl.queryParameter("mode");
        uid = httpUrl.queryParameter("uid");
        channel = httpUrl.queryParameter("c");
        // Any value other than "1", including a missing parameter, gives 0.
        showBar = "1".equals(httpUrl.queryParameter("bar")) ? 1 : 0;
    }

    private void sendSimpleEvent(String name) {
        sendEvent(name, null, null);
    }

    /**
     * Cancels the pending periodic report and sends the elapsed interval if it spans at least one
     * second. It leaves lastReportedPosition to the caller and returns whether an event was sent.
     */
    private boolean reportElapsedView() {
        handler.removeCallbacks(periodicReporter);
        int start = getReportedSecond();
        int end = getCurrentSecond();
        if (end - start >= 1) {
            sendEvent("view", start, end);
            return true;
        }
        return false;
    }

    private void scheduleNextReport() {
        handler.postDelayed(periodicReporter, 30_000);
    }

    private boolean isLiveMode() {
        return mode != null && mode.equals("live");
    }

    private int getCurrentSecond() {
        if (player == null) {
            return 0;
        }
        // In live mode, start and end are clock seconds since the epoch, not media positions.
        return toSeconds(isLiveMode() ? System.currentTimeMillis()
                : player.getCurrentPosition());
    }

    private int getReportedSecond() {
        return lastReportedPosition != null ? lastReportedPosition : 0;
    }

    private final Runnable periodicReporter = new Runnable() {

        @Override
        public void run() {
            int start = getReportedSecond();
            int end = getCurrentSecond();
            // After a send, the next interval starts one second past end, so 10–40 is followed by
            // 41 onward and no second is counted twice. The timer is rescheduled whether or not
            // anything was sent.
            if (end - start >= 1) {
                sendEvent("view", start, end);
                lastReportedPosition = end + 1;
            }
            scheduleNextReport();
        }
    };
    // ignore response
    private final Callback<ResponseBody> ignoreResponseCallback
            = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
        }
    };

    Location getLocation() {
        return location;
    }

    void onSeek(long position) {
        // Live positions come from the clock, so a seek has nothing to move.
        if (isLiveMode()) {
            // ignore for live
            return;
        }
        if (tracking) {
            // Sends the time watched before the jump, then counts from the seek target;
            // reportElapsedView cancelled the timer, so the next report comes a full 30 seconds
            // after the seek.
            reportElapsedView();
            lastReportedPosition = toSeconds(position);
            // postpone the next report
            scheduleNextReport();
        } else {
            lastReportedPosition = toSeconds(position);
        }
    }

    void setLocation(Location location) {
        this.location = location;
    }

    void setPlayer(ExoPlayer player) {
        this.player = player;
    }

    void startSession(MediaItem mediaItem) {
        if (mediaItem == null) {
            return;
        }
        // Stops the earlier session's timer before the media fields are replaced.
        handler.removeCallbacks(periodicReporter);
        tracking = false;
        applyMediaInfo(mediaItem);
        sessionId = Utils.randomStr(16);
        sendSimpleEvent("init");
    }

    void startPlayback(boolean playWhenReady) {
        // started is cleared only by reset, so a new session without reset sends no second
        // "start".
        if (started) {
            return;
        }
        started = true;
        startFlag = playWhenReady;
        sendSimpleEvent("start");
    }

    void resume() {
        if (tracking) {
            return;
        }
        tracking = true;
        // A position kept from onSeek or an on-demand pause is reused; otherwise counting starts
        // at the current second.
        if (lastReportedPosition == null) {
            lastReportedPosition = getCurrentSecond();
        }
        scheduleNextReport();
    }

    void pausePlayback() {
        if (!tracking) {
            return;
        }
        boolean updated = reportElapsedView();
        // In live mode the position is dropped, so resume restarts from the clock and paused time
        // is not counted. For on-demand media, the next interval starts one second past the one
        // just sent.
        if (isLiveMode()) {
            lastReportedPosition = null;
        } else if (updated) {
            lastReportedPosition = getCurrentSecond() + 1;
        }
        tracking = false;
    }

    void endPlayback() {
        // Sends the remaining view time before "end"; "end" is sent even when not tracking.
        if (tracking) {
            reportElapsedView();
            lastReportedPosition = null;
            tracking = false;
        }
        sendSimpleEvent("end");
    }

    public void detachPlayer() {
        // Sends the remaining time while the player is still set, since getCurrentSecond returns 0
        // without one.
        pausePlayback();
        player = null;
        lastReportedPosition = null;
    }

    /**
     * Clears only these fields. With mediaId null, sendEvent sends nothing until startSession
     * parses a new source; the session id, endpoint and other identifiers are kept.
     */
    public void reset() {
        account = null;
        mediaId = null;
        playlist = null;
        displayTitle = null;
        mode = null;
        started = false;
        startFlag = false;
    }
}
