/*
 * Builds and maintains the media-style notification for the playback service by following its
 * media session through a MediaControllerCompat. Metadata and playback-state callbacks trigger
 * refreshNotification, which rebuilds the notification. Whether the result is ongoing (any state
 * except paused) decides if the service is moved into or out of the foreground. start registers
 * the controller callback and a receiver for the clear broadcast before drawing, and stop undoes
 * both and removes the notification. Stopped or empty states remove the notification only after a
 * 500 ms delay, so a quick restart keeps it. Artwork comes from BitmapCache, and a late download
 * re-posts the notification with the image.
 */
package io.privobex.android.sdk.media.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.media.session.MediaButtonReceiver;

import io.privobex.android.sdk.media.R;
import io.privobex.android.sdk.media.PrivobexMediaService;

public class MediaNotificationManager extends BroadcastReceiver {
    /**
     * Used for startForeground, notify and cancel alike, so each update replaces the one
     * notification.
     */
    private static final int NOTIFICATION_ID = 33;

    private static final String ACTION_PLAYBACK = "io.privobex.android.sdk.media.playback";
    private static final String ACTION_PREV = "io.privobex.android.sdk.media.prev";
    private static final String ACTION_NEXT = "io.privobex.android.sdk.media.next";
    /**
     * Of these names, only ACTION_CLEAR is broadcast back to this receiver. The others just select
     * buttons in addActionFor.
     */
    private static final String ACTION_CLEAR = "io.privobex.android.sdk.media.clear";

    private PrivobexMediaService service;

    private MediaSessionCompat.Token sessionToken;

    private MediaMetadataCompat metadata;

    private PlaybackStateCompat playbackState;

    private NotificationManagerCompat notificationManager;

    private MediaControllerCompat controller;

    private MediaControllerCompat.TransportControls transportControls;

    private final NotificationOptions options;

    private NotificationChannel channel;

    private final SessionCallback callback;

    /**
     * Set by startForegroundNotification and cleared by stopForeground. refreshNotification uses
     * it to choose between promoting, demoting and a plain notify.
     */
    private boolean foregrounded = false;

    /**
     * Keeps register and unregister idempotent, so the callback and the receiver are each added
     * once and removed once.
     */
    private boolean registered = false;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the manager.
     */
    private Handler handler = new Handler();

    private final PendingIntent playIntent;

    private final PendingIntent pauseIntent;

    private final PendingIntent previousIntent;
    private final PendingIntent nextIntent;
    private final PendingIntent clearIntent;

    /**
     * Set by the clear broadcast so the next playback-state callback is swallowed once, instead of
     * scheduling a cancel or redrawing.
     */
    private boolean stoppedByUser;

    /**
     * Zero means no resource was configured. For example, (0, X) gives X, and (5, X) gives 5.
     */
    private int valueOrFallback(int value, int fallback) {
        return value == 0 ? fallback : value;
    }

    private void startForegroundNotification(Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification);
        foregrounded = true;
    }

    /**
     * Any state other than paused (playing, buffering and so on) gets a pause button and an
     * ongoing notification. refreshNotification later reads that ongoing flag to decide on
     * foreground. Requires a non-null playbackState, which buildNotification checks first.
     */
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        boolean stoppable;

        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            label = service.getString(R.string.label_pause);
            icon = valueOrFallback(options.c(), R.drawable.ic_pause_white_24dp);
            intent = pauseIntent;
            stoppable = true;
        } else {
            label = service.getString(R.string.label_play);
            icon = valueOrFallback(options.d(), R.drawable.ic_play_arrow_white_24dp);
            intent = playIntent;
            stoppable = false;
        }

        builder.addAction(icon, label, intent)
                .setOngoing(stoppable);
    }

    /**
     * Maps the action name to a code, then adds the matching button. Unknown names add nothing.
     * For example, ACTION_NEXT gives 2, which adds a skip-next button firing nextIntent.
     */
    private void addActionFor(NotificationCompat.Builder builder, String action) {
        int actionCode;

        switch (action) {
            case ACTION_PLAYBACK:
                actionCode = 0;
                break;
            case ACTION_PREV:
                actionCode = 1;
                break;
            case ACTION_NEXT:
                actionCode = 2;
                break;
            case ACTION_CLEAR:
                actionCode = 3;
                break;
            default:
                return;
        }

        switch (actionCode) {
            case 0:
                // Returns at once because addPlayPauseAction chooses its own icon, label and
                // intent.
                addPlayPauseAction(builder);
                return;

            case 1:
                int icon = valueOrFallback(options.e(), R.drawable.ic_skip_previous_white_24dp);
                builder.addAction(icon, service.getString(R.string.label_previous), previousIntent);
                break;

            case 2:
                icon = valueOrFallback(options.f(), R.drawable.ic_skip_next_white_24dp);
                builder.addAction(icon, service.getString(R.string.label_next), nextIntent);
                break;

            case 3:
                icon = valueOrFallback(options.g(), R.drawable.ic_clear_white_24dp);
                builder.addAction(icon, service.getString(R.string.label_clear), clearIntent);
                break;
        }
    }

    private void loadLargeIcon(String imageUrl, final NotificationCompat.Builder builder) {
        BitmapCache.getInstance().loadBitmap(service, imageUrl, new BitmapCache.LoadCallback() {
            @Override
            public void onLoaded(String url, Bitmap bitmap) {
                // Posts the image only if the service is still foregrounded and the current
                // track's icon URI still equals the downloaded URL. This stops a late download for
                // an earlier track from overwriting newer art. The same builder is rebuilt and
                // posted under the same ID.
                if (foregrounded && metadata != null &&
                        metadata.getDescription().getIconUri() != null &&
                        metadata.getDescription().getIconUri().toString().equals(url)) {
                    builder.setLargeIcon(bitmap);
                    notificationManager.notify(NOTIFICATION_ID, builder.build());
                }
            }
        });
    }

    /**
     * Passing false keeps the notification visible but lets the user dismiss it.
     */
    private void stopForeground(boolean removeNotification) {
        service.stopForeground(removeNotification);
        foregrounded = false;
    }

    /**
     * Shows a running chronometer only for on-demand content that is playing from a known
     * position; live or paused content hides the time. With no playback state it removes the
     * foreground notification and leaves the builder untouched.
     */
    private void applyPlaybackTime(NotificationCompat.Builder builder) {
        if (playbackState == null) {
            service.stopForeground(/*remove notification=*/true);
            return;
        }

        if (playbackState.getState() == PlaybackStateCompat.STATE_PLAYING &&
                playbackState.getPosition() >= 0 && isOnDemand()) {
            // Example: at position 90,000 ms the base is now minus 90 s, so the chronometer starts
            // at 1:30.
            builder.setWhen(System.currentTimeMillis() - playbackState.getPosition()) // convert elapsed time to real time
                    .setShowWhen(true)
                    .setUsesChronometer(true);
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }
    }

    static boolean supportsChannels() {
        // Notification channels exist only from API 26 (Android O).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    private void createChannel() {
        if (!supportsChannels()) {
            return;
        }

        // A null channel from the options means no channel is created, and buildNotification then
        // keeps its fixed channel ID.
        channel = options.l();
        if (channel == null) {
            return;
        }
        ((NotificationManager)
                service.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private void updateSession() throws RemoteException {
        MediaSessionCompat.Token token = service.getSessionToken();

        // we only care if the token exists and was changed (or is new)
        if ((sessionToken == null && token != null) ||
                (sessionToken != null && !sessionToken.equals(token))) {
            // Must run before the controller is replaced, because unregister removes the callback
            // through the old controller.
            unregister();

            sessionToken = token;
            if (sessionToken != null) {
                controller = new MediaControllerCompat(service, sessionToken);
                transportControls = controller.getTransportControls();

                // The new controller is hooked up only while the service is in the foreground.
                // Otherwise start does it later.
                if (foregrounded) {
                    register();
                }
            }
        }
    }

    private void refreshNotification() {
        // Re-reads both values from the controller, replacing whatever a callback has just stored.
        metadata = controller.getMetadata();
        playbackState = controller.getPlaybackState();

        // A none or stopped state leaves the current notification alone. Removal is left to
        // scheduleCancel.
        if (playbackState == null || playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
            return;
        }

        if (playbackState.getState() == PlaybackStateCompat.STATE_STOPPED) {
            return;
        }

        final int notificationId = NOTIFICATION_ID;
        Notification notification = null;

        // Any build failure is treated like having no notification, so nothing is posted.
        try {
            notification = buildNotification();
        } catch (Exception ex) {
            // ignored
        }

        if (notification == null) {
            return;
        }

        // if foregrounded and the notification is not ongoing,
        // the notification should be updated as usual, but disassociated
        // with the service so it can be dismissed.
        //
        // If not foregrounded and the notification is ongoing,
        // then it should start foreground service.
        boolean ongoing = (notification.flags & Notification.FLAG_ONGOING_EVENT) != 0;

        if (foregrounded) {
            if (!ongoing) {
                // keep it around so it can be dismissed
                stopForeground(/*remove notification=*/false);
            }
        } else if (ongoing) {
            // startForeground posts the notification itself, so the notify below is skipped.
            startForegroundNotification(notification);
            return;
        }

        // Reached when the service is already foregrounded (it updates the foreground notification
        // or the one just demoted) and when a non-ongoing notification is posted without
        // foreground.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Static, with an owner pointer that is set only while registered, so callbacks arriving after
     * unregister do nothing.
     */
    private static class SessionCallback extends MediaControllerCompat.Callback {
        private MediaNotificationManager owner;

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (owner == null) {
                return;
            }
            owner.metadata = metadata;
            owner.refreshNotification();
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            if (owner == null) {
                return;
            }
            owner.playbackState = state;

            // One-shot: the state change caused by the clear action is consumed here and the flag
            // is reset.
            if (owner.stoppedByUser) {
                owner.stoppedByUser = false;
                return;
            }

            // Example: STOPPED followed by PLAYING within 500 ms schedules a cancel and then
            // removes it, and the notification is redrawn instead.
            if (state == null || state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                owner.scheduleCancel();
            } else {
                owner.cancelScheduledTasks();
                owner.refreshNotification();
            }
        }

        @Override
        public void onSessionDestroyed() {
            if (owner == null) {
                return;
            }
            try {
                // The service may hold a new session by now, and updateSession moves the
                // controller to it.
                owner.updateSession();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public MediaNotificationManager(PrivobexMediaService service, NotificationOptions options)
            throws RemoteException {
        this.service = service;
        this.options = options == null? new NotificationOptions.Builder().build() : options;
        // Runs before callback is assigned. This works because foregrounded is still false here,
        // so register, which uses callback, is not reached.
        updateSession();

        notificationManager = NotificationManagerCompat.from(service);
        callback = new MediaNotificationManager.SessionCallback();

        final String pkg = this.service.getPackageName();
        // These media-button intents go to MediaButtonReceiver, which forwards them to the
        // session.
        pauseIntent =
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this.service, PlaybackStateCompat.ACTION_PAUSE);
        playIntent =
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this.service, PlaybackStateCompat.ACTION_PLAY);
        previousIntent =
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this.service, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
        nextIntent =
                MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this.service, PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
        // Broadcast limited to this package, with request code 100. FLAG_CANCEL_CURRENT replaces
        // any earlier one. It serves both the clear button and the swipe-away delete intent.
        clearIntent = PendingIntent.getBroadcast(this.service, 100,
                new Intent(ACTION_CLEAR).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        createChannel();
    }

    private boolean isOnDemand() {
        // A missing or empty media ID counts as not on-demand, and so does an ID starting with
        // "live:".
        return metadata != null && !TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) &&
                !metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID).startsWith("live:");
    }

    private void scheduleCancel() {
        // Drops any pending cancel and every other message on this handler, so only the latest
        // request remains.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Re-reads the state after the delay, so playback that resumed meanwhile keeps its
                // notification.
                playbackState = controller.getPlaybackState();
                if (playbackState == null ||
                        playbackState.getState() == PlaybackStateCompat.STATE_STOPPED ||
                        playbackState.getState() == PlaybackStateCompat.STATE_NONE) {
                    cancelNotification();
                }
            }
        }, /*duration=*/500);
    }

    private void cancelScheduledTasks() {
        handler.removeCallbacksAndMessages(null);
    }

    public boolean isRegistered() {
        return registered;
    }

    public void start() {
        // register does nothing without a controller, but refreshNotification requires one, so a
        // session must already exist.
        register();
        refreshNotification();
    }

    public void stop() {
        unregister();
        cancelNotification();
    }

    public void cancelNotification() {
        notificationManager.cancel(NOTIFICATION_ID);
        // Also drops foreground with removal, since the foreground notification shares the same
        // ID.
        if (foregrounded) {
            stopForeground(/*remove notification=*/true);
        }
    }

    private void register() {
        if (controller != null && !registered) {
            // The owner is set before registering so that the first callback delivered is handled.
            callback.owner = this;
            controller.registerCallback(callback);
            IntentFilter filter = new IntentFilter(ACTION_CLEAR);
            service.registerReceiver(this, filter);
            registered = true;
        }
    }

    private void unregister() {
        if (controller != null && registered) {
            controller.unregisterCallback(callback);
            // The owner is cleared so that a callback still in flight becomes a no-op.
            callback.owner = null;
            try {
                service.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // receiver was not registered
            }
            registered = false;
        }
    }

    /**
     * Returns null until both metadata and playback state are known. After adding actions, it sets
     * art, style, channel and content intent, then the playback time, and finally starts the
     * artwork download if one is needed.
     */
    private Notification buildNotification() throws Exception {
        if (metadata == null || playbackState == null) {
            return null;
        }

        // Kept as the channel unless a channel from the options was created.
        String channelId = "io.privobex.android.sdk.media";

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(service, channelId);

        int[] actions;
        if (options.a() == null) {
            // Index 1 is the second button added below, play/pause, so only that button appears in
            // the compact view.
            actions = new int[]{ 1 };
            addActionFor(builder, ACTION_PREV);
            addActionFor(builder, ACTION_PLAYBACK);
            addActionFor(builder, ACTION_NEXT);
            addActionFor(builder, ACTION_CLEAR);
        } else {
            for (String action : options.a()) {
                addActionFor(builder, action);
            }
            // When action names come from the options, the compact-view indices come from the
            // options too, and refer to the buttons in the order they were added.
            actions = options.b();
        }

        MediaDescriptionCompat description = metadata.getDescription();
        // Art precedence: a bitmap from the options first, then the cached download for the icon
        // URI, otherwise none for now.
        Bitmap bitmap = options.i();
        String url = null;
        if (bitmap == null && description.getIconUri() != null) {
            // use the cached art if it has already been downloaded
            url = description.getIconUri().toString();
            bitmap = BitmapCache.getInstance().getBitmap(url);
        }

        builder.setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(actions)
                .setMediaSession(sessionToken))
                .setColor(options.j())
                .setSmallIcon(
                        options.h() != 0 ?
                                options.h() : R.drawable.site_icon_white_24px)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setUsesChronometer(true)
                .setContentTitle(description.getTitle())
                .setContentText(description.getDescription())
                .setLargeIcon(bitmap)
                .setDeleteIntent(clearIntent);

        if (supportsChannels() && channel != null) {
            builder.setChannelId(channel.getId());
        }

        String clsName = options.k();

        if (!TextUtils.isEmpty(clsName)) {
            try {
                // An unknown class name leaves the notification without a content intent.
                Intent intent = new Intent(service, Class.forName(clsName));
                builder.setContentIntent(PendingIntent.getActivity(service, 100, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT));
            } catch (ClassNotFoundException ignored) {}
        }

        applyPlaybackTime(builder);

        // Only a URL that missed the cache is downloaded, and loadLargeIcon re-posts once the
        // image arrives.
        if (url != null && bitmap == null) {
            loadLargeIcon(url, builder);
        }

        return builder.build();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case ACTION_CLEAR:
                if (service.a()) {
                    transportControls.pause();
                } else {
                    transportControls.stop();
                }
                stoppedByUser = true;
                cancelNotification();
                break;
        }
    }
}
