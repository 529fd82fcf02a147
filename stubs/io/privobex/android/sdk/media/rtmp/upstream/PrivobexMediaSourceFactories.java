// Stand-in for the Privobex media SDK's rtmp.upstream.PrivobexMediaSourceFactories (that SDK is
// not in the tree). The RTMP client (a native library) is not served, so this data source cannot
// connect: opening fails with the wrapped IOException that the player reports as a network error.
package io.privobex.android.sdk.media.rtmp.upstream;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public class PrivobexMediaSourceFactories {

    /** An IOException of the RTMP data source, carried as its cause. */
    public static class WrappedIOException extends IOException {
        public WrappedIOException(IOException cause) {
            super(cause);
        }
    }

    public static class RtmpDataSourceFactory implements DataSource.Factory {
        @Override
        public DataSource createDataSource() {
            return new BaseDataSource(/* isNetwork= */ true) {
                @Override
                public long open(DataSpec dataSpec) throws IOException {
                    throw new WrappedIOException(
                            new IOException("No RTMP client here: " + dataSpec.uri));
                }

                @Override
                public int read(byte[] buffer, int offset, int length) {
                    return com.google.android.exoplayer2.C.RESULT_END_OF_INPUT;
                }

                @Nullable
                @Override
                public Uri getUri() {
                    return null;
                }

                @Override
                public void close() {
                }
            };
        }
    }
}
