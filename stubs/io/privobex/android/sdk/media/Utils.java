// Stand-in for the Privobex media SDK's media.Utils (that SDK is not in the tree): the helpers
// that the media files call, written from their callers.
package io.privobex.android.sdk.media;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.security.SecureRandom;
import java.util.ArrayList;

import okhttp3.HttpUrl;

class Utils {
    private static final String FORMAT_INDEX = "CURRENT_VIDEO_FORMAT_INDEX";
    private static final String CHARS =
            "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The media URI as reported: without its query and fragment. */
    @Nullable
    static String formatMediaUri(@Nullable String uri) {
        HttpUrl url = parseUrl(uri);
        return url == null ? uri : url.newBuilder().query(null).fragment(null).build().toString();
    }

    @Nullable
    static HttpUrl parseUrl(@Nullable String url) {
        return url == null ? null : HttpUrl.parse(url);
    }

    /** The URL's scheme, host and port, e.g. http://localhost:8080/. */
    static String getBaseUrl(HttpUrl url) {
        return url.newBuilder().encodedPath("/").query(null).fragment(null).build().toString();
    }

    static String randomStr(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }

    /** A channel status as a LiveStreamStatsListener state: 1 live, 3 waiting, 4 ended, else 0. */
    static int toChannelState(@Nullable String status) {
        if ("live".equals(status)) {
            return 1;
        }
        if ("waitingForStream".equals(status)) {
            return 3;
        }
        return "ended".equals(status) ? 4 : 0;
    }

    /** The index of the player's first renderer of the track type, or -1. */
    static int getRendererIndex(SimpleExoPlayer player, int trackType) {
        for (int i = 0; i < player.getRendererCount(); i++) {
            if (player.getRendererType(i) == trackType) {
                return i;
            }
        }
        return -1;
    }

    /** The video formats ("WIDTHxHEIGHT BITRATE") and the selected index (-1 for automatic). */
    static Bundle getVideoFormats(SimpleExoPlayer player, DefaultTrackSelector trackSelector) {
        Bundle bundle = new Bundle();
        int renderer = getRendererIndex(player, C.TRACK_TYPE_VIDEO);
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (renderer < 0 || info == null || info.getTrackGroups(renderer).length == 0) {
            return bundle;
        }
        TrackGroupArray groups = info.getTrackGroups(renderer);
        ArrayList<String> formats = new ArrayList<>();
        for (int i = 0; i < groups.get(0).length; i++) {
            Format format = groups.get(0).getFormat(i);
            formats.add(format.width + "x" + format.height + " " + format.bitrate);
        }
        bundle.putStringArrayList("VIDEO_FORMATS", formats);
        DefaultTrackSelector.SelectionOverride override =
                trackSelector.getParameters().getSelectionOverride(renderer, groups);
        bundle.putInt(FORMAT_INDEX, override == null ? -1 : override.tracks[0]);
        return bundle;
    }

    /** Selects the video format at the extras' index, or automatic selection for -1. */
    static void setVideoFormatIndex(Bundle extras, SimpleExoPlayer player,
                                    DefaultTrackSelector trackSelector) {
        int renderer = getRendererIndex(player, C.TRACK_TYPE_VIDEO);
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (renderer < 0 || info == null) {
            return;
        }
        TrackGroupArray groups = info.getTrackGroups(renderer);
        int index = extras.getInt(FORMAT_INDEX);
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        if (index < 0 || groups.length == 0 || index >= groups.get(0).length) {
            builder.clearSelectionOverrides(renderer);
        } else {
            builder.setSelectionOverride(renderer, groups,
                    new DefaultTrackSelector.SelectionOverride(0, index));
        }
        trackSelector.setParameters(builder);
    }

    /** A player error as text: its type and the message of its cause. */
    static String message(ExoPlaybackException error) {
        Throwable cause = error.getCause() != null ? error.getCause() : error;
        return "type " + error.type + ": " + cause;
    }
}
