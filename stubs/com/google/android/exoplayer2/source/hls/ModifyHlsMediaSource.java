// Stand-in for the Privobex media SDK's ModifyHlsMediaSource (that SDK is not in the tree), with
// the member names its caller uses: an HLS media source, handed on to ExoPlayer's HlsMediaSource.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ModifyHlsMediaSource {

    public static final class Factory {
        private final HlsMediaSource.Factory factory;

        public Factory(DataSource.Factory dataSourceFactory) {
            factory = new HlsMediaSource.Factory(dataSourceFactory);
        }

        public Factory setDrmSessionManager(@Nullable DrmSessionManager drmSessionManager) {
            factory.setDrmSessionManager(drmSessionManager);
            return this;
        }

        /** The HLS source of the playlist at uri. */
        public MediaSource a(Uri uri) {
            return factory.createMediaSource(uri);
        }
    }
}
