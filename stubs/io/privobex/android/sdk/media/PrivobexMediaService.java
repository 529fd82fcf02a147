// Stand-in for the Privobex media SDK's PrivobexMediaService (that SDK is not in the tree): the
// media browser service that holds the session and the playback callbacks. Only the members that
// the media files use; it plays nothing by itself.
package io.privobex.android.sdk.media;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.collection.SimpleArrayMap;
import androidx.media.MediaBrowserServiceCompat;

import io.privobex.android.sdk.authentication.credential.Credential;
import io.privobex.android.sdk.authentication.identity.Identity;
import io.privobex.android.sdk.media.api.CmsServiceEndPoint;

import java.io.Serializable;
import java.util.List;

public class PrivobexMediaService extends MediaBrowserServiceCompat {

    /** The service's session; a callback's state reaches it only while that callback is set. */
    static class Session extends MediaSessionCompat {
        private Callback current;

        Session(Context context) {
            super(context, "Privobex");
        }

        @Override
        public void setCallback(Callback callback) {
            current = callback;
            super.setCallback(callback);
        }

        void updatePlaybackState(Callback from, PlaybackStateCompat state) {
            if (from == current) {
                setPlaybackState(state);
            }
        }
    }

    Session mMediaSession;
    final SimpleArrayMap<String, PrivobexPlaybackCallback> mVideoPlaybackMap = new SimpleArrayMap<>();
    boolean mShouldPause;
    boolean mShouldPlaylistAutoSkipToNext = true;
    int mPlaylistCurrentIndex;
    CmsServiceEndPoint mCmsServiceEndPoint;
    Identity mIdentity;
    private final Bundle playbackExtras = new Bundle();
    private boolean playing;

    @Override
    public void onCreate() {
        super.onCreate();
        Credential.context = getApplicationContext();
        mMediaSession = new Session(this);
        setSessionToken(mMediaSession.getSessionToken());
    }

    @Override
    public void onDestroy() {
        mMediaSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId,
                               @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        result.sendResult(null);
    }

    /** The extras the service's clients set, e.g. DISABLE_AUDIO. */
    @NonNull
    Bundle getPlaybackExtras() {
        return playbackExtras;
    }

    /** Foreground is kept while playback runs. */
    boolean isForegroundEnabled() {
        return playing;
    }

    void onPlaybackStarted() {
        playing = true;
    }

    void onPlaybackStopped() {
        playing = false;
    }

    void onIdentityChanged() {
    }

    /** Keeps the values in the playback extras and hands them on to the clients. */
    void sendData(SimpleArrayMap<String, Serializable> data) {
        for (int i = 0; i < data.size(); i++) {
            playbackExtras.putSerializable(data.keyAt(i), data.valueAt(i));
        }
        mMediaSession.setExtras(new Bundle(playbackExtras));
    }

    void sendString(String key, String value) {
        playbackExtras.putString(key, value);
        mMediaSession.setExtras(new Bundle(playbackExtras));
    }

    void sendStrings(String[] texts) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("STRINGS", texts);
        mMediaSession.sendSessionEvent("STRINGS", bundle);
    }

    /** Whether the notification's clear button pauses (true) rather than stops; this one stops. */
    public boolean a() {
        return false;
    }
}
