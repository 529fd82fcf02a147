// Stand-in for the Privobex media SDK's media.api.RevealerEndPoint (that SDK is not in the tree):
// the playback report that PlaybackReporter sends, one GET with the values as query parameters,
// under the base of the media's report URL.
package io.privobex.android.sdk.media.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RevealerEndPoint {
    @GET("collect")
    Call<ResponseBody> dataCollect(
            @Query("account") String account, @Query("video") String mediaId,
            @Query("plist") String playlist, @Query("uid") String uid,
            @Query("event") String name, @Query("start") Integer start, @Query("end") Integer end,
            @Query("start_flag") Integer startFlag, @Query("timestamp") long timestamp,
            @Query("session_id") String sessionId, @Query("mode") String mode,
            @Query("title") String displayTitle, @Query("session_tag") String sessionTag,
            @Query("client_tag") String clientTag,
            @Query("broadcast_started_at") Long broadcastStartedAt, @Query("c") String channel,
            @Query("bar") Integer showBar, @Query("media_uri") String mediaUri,
            @Query("latitude") Double latitude, @Query("longitude") Double longitude);
}
