// Stand-in for iKala's httptask.iKalaHttpUtils (not served): the SDK's one shared OkHttpClient.
package com.ikala.android.httptask;

import okhttp3.OkHttpClient;

public class iKalaHttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getOkHttpClient() {
        return CLIENT;
    }
}
