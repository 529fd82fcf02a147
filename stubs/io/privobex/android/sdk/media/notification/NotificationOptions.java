// Stand-in for the Privobex media SDK's notification.NotificationOptions (that SDK is not in the
// tree), with the member names the notification manager calls. Built only through Builder().build(),
// so every option is unset: null or 0, and the manager falls back to its defaults.
package io.privobex.android.sdk.media.notification;

import android.app.NotificationChannel;
import android.graphics.Bitmap;

public class NotificationOptions {
    private String[] actions;
    private int[] compactActions;
    private int pauseIcon, playIcon, previousIcon, nextIcon, clearIcon, smallIcon, color;
    private Bitmap largeIcon;
    private String activityClassName;
    private NotificationChannel channel;

    public static class Builder {
        public NotificationOptions build() {
            return new NotificationOptions();
        }
    }

    /** The actions shown, or null for previous, play/pause, next and clear. */
    String[] a() { return actions; }
    /** The indices of the actions shown in compact view. */
    int[] b() { return compactActions; }
    int c() { return pauseIcon; }
    int d() { return playIcon; }
    int e() { return previousIcon; }
    int f() { return nextIcon; }
    int g() { return clearIcon; }
    int h() { return smallIcon; }
    Bitmap i() { return largeIcon; }
    int j() { return color; }
    /** The activity opened by a tap on the notification. */
    String k() { return activityClassName; }
    NotificationChannel l() { return channel; }
}
