// Replaces ExoPlayer's extension-okhttp OkHttpDataSourceFactory (not served): HTTP data sources
// that load through the given OkHttpClient, with the given User-Agent.
package com.google.android.exoplayer2.ext.okhttp;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class OkHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    private final OkHttpClient client;
    private final String userAgent;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent) {
        this.client = client;
        this.userAgent = userAgent;
    }

    @Override
    protected HttpDataSource createDataSourceInternal(HttpDataSource.RequestProperties defaults) {
        return new Source(defaults);
    }

    private final class Source extends BaseDataSource implements HttpDataSource {
        private final RequestProperties properties = new RequestProperties();
        @Nullable private DataSpec dataSpec;
        @Nullable private Response response;
        @Nullable private InputStream body;

        Source(RequestProperties defaults) {
            super(/* isNetwork= */ true);
            properties.set(defaults.getSnapshot());
        }

        @Override
        public long open(DataSpec dataSpec) throws HttpDataSourceException {
            this.dataSpec = dataSpec;
            transferInitializing(dataSpec);
            Request.Builder request = new Request.Builder().url(dataSpec.uri.toString())
                    .header("User-Agent", userAgent);
            for (Map.Entry<String, String> e : properties.getSnapshot().entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : dataSpec.httpRequestHeaders.entrySet()) {
                request.header(e.getKey(), e.getValue());
            }
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String end = dataSpec.length == C.LENGTH_UNSET ? ""
                        : String.valueOf(dataSpec.position + dataSpec.length - 1);
                request.header("Range", "bytes=" + dataSpec.position + "-" + end);
            }
            try {
                response = client.newCall(request.build()).execute();
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_OPEN);
            }
            if (!response.isSuccessful()) {
                int code = response.code();
                Map<String, List<String>> headers = response.headers().toMultimap();
                closeQuietly();
                throw new InvalidResponseCodeException(code, null, headers, dataSpec);
            }
            // If the server answers a ranged request with 200 and the whole body, reading starts
            // at byte 0 here, whereas ExoPlayer's OkHttpDataSource skips ahead to
            // dataSpec.position itself.
            body = response.body().byteStream();
            transferStarted(dataSpec);
            long length = response.body().contentLength();
            return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length
                    : (length >= 0 ? length : C.LENGTH_UNSET);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
            if (length == 0) {
                return 0;
            }
            try {
                // Reads run to the end of the body even when dataSpec.length is set, whereas
                // ExoPlayer's OkHttpDataSource stops after that many bytes.
                int read = body.read(buffer, offset, length);
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                bytesTransferred(read);
                return read;
            } catch (IOException e) {
                throw new HttpDataSourceException(e, dataSpec, HttpDataSourceException.TYPE_READ);
            }
        }

        @Override
        public void close() {
            if (body != null) {
                body = null;
                closeQuietly();
                transferEnded();
            }
        }

        private void closeQuietly() {
            if (response != null) {
                response.close();
                response = null;
            }
        }

        @Nullable
        @Override
        public Uri getUri() {
            return response == null ? null : Uri.parse(response.request().url().toString());
        }

        @Override
        public Map<String, List<String>> getResponseHeaders() {
            return response == null ? Collections.emptyMap() : response.headers().toMultimap();
        }

        @Override
        public int getResponseCode() {
            return response == null ? -1 : response.code();
        }

        @Override
        public void setRequestProperty(String name, String value) {
            properties.set(name, value);
        }

        @Override
        public void clearRequestProperty(String name) {
            properties.remove(name);
        }

        @Override
        public void clearAllRequestProperties() {
            properties.clear();
        }
    }
}
