// Stand-in for the Privobex media SDK's PrivobexAnalyticsListener (that SDK is not in the tree):
// the type of the player's analytics listener. It listens to nothing more than ExoPlayer's defaults.
package io.privobex.android.sdk.media;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

class PrivobexAnalyticsListener implements AnalyticsListener {
}
