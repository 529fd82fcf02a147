/*
 * Runs one ExoPlayer instance for a media session, turning session callbacks into player work and
 * player events back into session state. Play-from-URI or prepare requests resolve the stream type
 * from the URI scheme, the extras or the file extension. They then optionally build a DRM session
 * manager, create a player whose load control depends on the type, and merge any side-loaded
 * subtitle tracks into the source. Audio focus, the becoming-noisy receiver and the player volume
 * are kept in step, so muting, pausing and focus loss agree. Player state changes, errors and
 * caption cues flow out through the owning service as playback states and data maps. Custom
 * actions route surfaces, ad and content switching and audio disabling to callbacks held in the
 * service's map, which may be other instances than this one.
 */
package io.privobex.android.sdk.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.ResultReceiver;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SimpleArrayMap;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.ModifyHlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.ikala.android.httptask.iKalaHttpUtils;

import io.privobex.android.sdk.authentication.identity.Identity;
import io.privobex.android.sdk.media.api.CmsServiceEndPoint;
import io.privobex.android.sdk.media.item.MediaItem;
import io.privobex.android.sdk.media.rtmp.PrivobexExtractorsFactory;
import io.privobex.android.sdk.media.rtmp.upstream.PrivobexMediaSourceFactories;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Abstract base that is registered as the session callback and also as the audio-focus,
 * player-event, media-source-event and video listener. One instance therefore both receives
 * session commands and hears back from the player it created.
 */
abstract class PrivobexPlaybackCallback extends MediaSessionCompat.Callback implements
        AudioManager.OnAudioFocusChangeListener, Player.EventListener, MediaSourceEventListener,
        VideoListener {

    private static final String TAG = "Privobex";

    /**
     * Keys read from and written to bundles and data maps. The string values form the contract
     * with the controlling side, so changing a value changes the key that side must use.
     */
    private static final String KEY_TEXT_TRACKS = "KEY_TEXT_TRACKS";
    private static final String KEY_TEXT_TRACKS_INFO = "EXTRA_TEXT_TRACKS_INFO";
    private static final String KEY_DISABLE_AUDIO = "DISABLE_AUDIO";
    private static final String KEY_DRM_SCHEME_UUID = "drm_scheme_uuid";
    private static final String KEY_DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";
    private static final String KEY_DRM_LICENSE_URL = "drm_license_url";
    private static final String KEY_CONTENT_TYPE = "CONTENT_TYPE";
    private static final String PLAY_OPTION_SEEK_TIME = "PLAY_OPTION_SEEK_TIME";
    private static final String KEY_IDENTITY = "KEY_IDENTITY";
    private static final String KEY_CURRENT_PLAYBACK_SPEED = "KEY_CURRENT_PLAYBACK_SPEED";
    private static final String EVENT_PLAYER_ERROR_MESSAGE = "EVENT_PLAYER_ERROR_MESSAGE";
    private static final String PLAYER_SURFACE = "PLAYER_SURFACE";
    private static final String SURFACE_TAG = "SURFACE_TAG";
    private static final String CURRENT_VIDEO_FORMAT_INDEX = "CURRENT_VIDEO_FORMAT_INDEX";

    /**
     * Only the two GET commands are answered in onCommand; COMMAND_SET_PLAYBACK_SPEED arrives as a
     * custom action in onCustomAction instead.
     */
    private static final String COMMAND_GET_VIDEO_FORMATS = "COMMAND_GET_VIDEO_FORMATS";
    private static final String COMMAND_GET_PLAYBACK_SPEED = "COMMAND_GET_PLAYBACK_SPEED";
    private static final String COMMAND_SET_PLAYBACK_SPEED = "COMMAND_SET_PLAYBACK_SPEED";

    /**
     * Custom action names handled in onCustomAction. ACTION_PLAY_AD and ACTION_PLAY_CONTENT also
     * serve as keys in the service's callback map.
     */
    private static final String ACTION_ATTACH_SURFACE = "ACTION_ATTACH_SURFACE";
    private static final String ACTION_DETACH_SURFACE = "ACTION_DETACH_SURFACE";
    private static final String ACTION_PLAY_AD = "ACTION_PLAY_AD";
    private static final String ACTION_PLAY_CONTENT = "ACTION_PLAY_CONTENT";
    private static final String ACTION_STOP_AD = "ACTION_STOP_AD";
    private static final String ACTION_STOP_CONTENT = "ACTION_STOP_CONTENT";
    private static final String ACTION_HAS_POSTROLL = "ACTION_HAS_POSTROLL";
    private static final String ACTION_ALL_ADS_COMPLETED = "ACTION_ALL_ADS_COMPLETED";
    private static final String SET_FORMAT_INDEX = "SET_FORMAT_INDEX";

    /**
     * Error category strings that onPlayerError puts into the playback state's error message
     * field.
     */
    private static final String ERROR_NETWORK = "NETWORK_ERROR";
    private static final String ERROR_TEMPORARILY_UNAVAILABLE = "TEMPORARILY_UNAVAILABLE";
    private static final String ERROR_SLOW_INTERNET_SPEED = "SLOW_INTERNET_SPEED";
    private static final String ERROR_INTERNAL = "INTERNAL_ERROR";

    /**
     * Sentinel for "no content type given", which makes resolveContentType infer the type from the
     * URI.
     */
    private static final int CONTENT_TYPE_UNKNOWN = -1;
    // Clear of ExoPlayer 2.14's C.TYPE_* values (C.TYPE_OTHER is 4 there).
    private static final int TYPE_RTMP = C.TYPE_OTHER + 1;

    // Internal audio focus states
    private static final int AUDIO_NO_FOCUS_NO_DUCK = 0;
    /**
     * These are internal values, not AudioManager codes; onAudioFocusChange maps the system codes
     * onto them.
     */
    private static final int AUDIO_NO_FOCUS_CAN_DUCK = 1;
    private static final int AUDIO_FOCUSED = 2;

    /**
     * Play-from-media-id is the base action in every state. READY_ACTIONS adds transport controls
     * for the ready state, and onPlayerStateChanged ORs in play or pause and the skip actions on
     * top.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
    private static final long READY_ACTIONS = MEDIA_SESSION_ACTIONS
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SEEK_TO
            | PlaybackStateCompat.ACTION_FAST_FORWARD
            | PlaybackStateCompat.ACTION_REWIND;

    /**
     * Owning service; session, pause flag, playlist index and callback map are all shared through
     * its fields.
     */
    final PrivobexMediaService service;

    /**
     * Set when playback should restart once focus comes back; updateVolumeForFocus consumes it
     * once and clears it.
     */
    private boolean resumeAfterFocus;
    /**
     * Starts at no focus, so the first requestAudioFocus really asks AudioManager.
     */
    private int audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;

    /**
     * Guards register and unregister so each happens at most once in a row; unregistering a
     * receiver that is not registered throws IllegalArgumentException on Android.
     */
    private volatile boolean noisyReceiverRegistered;

    /**
     * Last surface handed in. It is kept while player is null, so prepareFromItem can attach it to
     * the next player.
     */
    private Surface surface;

    /**
     * Null between releasePlayer and the next initPlayer, which is why most methods test it first.
     */
    SimpleExoPlayer player;
    /**
     * Replaced together with the player in initPlayer; setSurface toggles the video renderer
     * through it.
     */
    private DefaultTrackSelector trackSelector;

    /**
     * Held so releaseDrmSession can release it before a new one is created and when the player is
     * released.
     */
    private FrameworkMediaDrm drm;
    private DrmSessionManager drmSessionManager;
    private PrivobexAnalyticsListener analyticsListener;

    /**
     * Holds PlaybackStateCompat values, not Player.STATE_* values. onAudioFocusChange reads it to
     * decide whether to resume later.
     */
    int playbackState;

    /**
     * Bound to the looper of the thread that constructs this object; RTMP media-source events are
     * delivered on it.
     */
    private Handler handler = new Handler();
    /**
     * Built once in the constructor and reused for every main source and every subtitle source.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * One builder reused for every state update, so fields set earlier, such as actions, extras
     * and error, persist until overwritten. This is why prepareFromItem clears the error and the
     * extras.
     */
    PlaybackStateCompat.Builder stateBuilder;

    private final AudioManager audioManager;
    private final IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Pauses through onPause rather than pausePlayback, so the service pause flag is set and later
     * prepares do not auto-play after headphones are unplugged.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                return;
            }
            PrivobexPlaybackCallback.this.onPause();
        }
    };

    /**
     * Forwards each batch of cues as a list of texts, but only while captioning is enabled on the
     * session. Null or empty cue lists still send an empty list under KEY_TEXT_TRACKS.
     */
    private final TextOutput captionOutput = new TextOutput() {

        @Override
        public void onCues(List<Cue> cues) {
            MediaControllerCompat controller = service.mMediaSession.getController();
            if (controller.isCaptioningEnabled()) {
                ArrayList<CharSequence> subtitle = new ArrayList<>();
                if (cues != null) {
                    for (Cue cue : cues) {
                        subtitle.add(cue.text);
                    }
                }
                SimpleArrayMap<String, Serializable> map = new SimpleArrayMap<>();
                map.put(KEY_TEXT_TRACKS, subtitle);
                sendToService(map);
            }
        }
    };

    /**
     * Publishes STATE_NONE at position 0 straight away, so the session has a state before any
     * player exists. The player is still null here, so getPlaybackSpeed yields 1.
     */
    PrivobexPlaybackCallback(@NonNull PrivobexMediaService service) {
        this.service = service;
        audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        playbackState = PlaybackStateCompat.STATE_NONE;
        stateBuilder = new PlaybackStateCompat.Builder()
                .setState(playbackState, 0L,
                        getPlaybackSpeed());
        this.service.mMediaSession.updatePlaybackState(this, stateBuilder.build());

        // Built here because it needs the service for the context and the user agent.
        dataSourceFactory = createDataSourceFactory();
    }

    /**
     * The rtmp scheme wins over any explicit type. Otherwise an explicit type is used, and -1
     * falls back to ExoPlayer's extension-based inference. For example, a path ending in .m3u8
     * gives C.TYPE_HLS, .mpd gives C.TYPE_DASH, and an unknown extension gives C.TYPE_OTHER.
     */
    private static int resolveContentType(int contentType, Uri url) {
        if (TextUtils.equals(url.getScheme(), "rtmp")) {
            return TYPE_RTMP;
        }
        return contentType != CONTENT_TYPE_UNKNOWN ? contentType : Util.inferContentType(url);
    }

    /**
     * Returns null below API 18, so the caller prepares sources without DRM. License requests use
     * the same OkHttp-backed factory as media loads.
     */
    @SuppressWarnings("unchecked")
    private DefaultDrmSessionManager createDrmSessionManager(UUID uuid,
                                                                                   String url, String[] keyRequestPropertiesArray, boolean multiSession)
            throws UnsupportedDrmException {
        if (Util.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return null;
        }
        HttpMediaDrmCallback drmCallback =
                new HttpMediaDrmCallback(url, createHttpDataSourceFactory());
        if (keyRequestPropertiesArray != null) {
            // Properties come as a flat array of name and value pairs, such as [name0, value0,
            // name1, value1]. The bound length - 1 drops a trailing unpaired name; a length of 3
            // sets only the first pair.
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        // Releases any earlier FrameworkMediaDrm before the field is replaced, so only one is held
        // at a time.
        releaseDrmSession();
        drm = FrameworkMediaDrm.newInstance(uuid);
        return new DefaultDrmSessionManager(uuid, drm, drmCallback, null, multiSession);
    }

    /**
     * Without KEY_TEXT_TRACKS_INFO the main source is returned alone. Otherwise each TextTrackInfo
     * becomes a SingleSampleMediaSource of unset duration, and all are merged with the main source
     * first in the array.
     */
    private MediaSource buildMediaSourceWithTextTracks(
            int contentType, @NonNull Uri uri, @Nullable Bundle extra) {

        MediaSource externalMediaSource = createMediaSourceForType(contentType, uri);
        if (extra != null) {
            // The class loader must be set before any read, so the TextTrackInfo parcelables can
            // be unmarshalled from the bundle.
            extra.setClassLoader(CmsServiceEndPoint.TextTrackInfo.class.getClassLoader());
        }
        if (extra == null || !extra.containsKey(KEY_TEXT_TRACKS_INFO)) {
            return externalMediaSource;
        }

        ArrayList<MediaSource> sourceArrayList = new ArrayList<>();
        sourceArrayList.add(externalMediaSource);

        Parcelable[] parcelables = extra.getParcelableArray(KEY_TEXT_TRACKS_INFO);
        // Arrays.copyOf with a target array class retypes the Parcelable[]; an element that is not
        // a TextTrackInfo makes it throw ArrayStoreException.
        CmsServiceEndPoint.TextTrackInfo[] textTracksInfos = parcelables == null ? null
                : Arrays.copyOf(parcelables, parcelables.length, CmsServiceEndPoint.TextTrackInfo[].class);
        if (textTracksInfos != null) {
            for (CmsServiceEndPoint.TextTrackInfo track : textTracksInfos) {
                // Each subtitle format is flagged as default, which makes it a preferred choice
                // for the track selector.
                Format format = new Format.Builder().setId(track.id).setSampleMimeType(track.mime_type)
                        .setSelectionFlags(C.SELECTION_FLAG_DEFAULT).setLanguage(track.language).build();
                sourceArrayList.add(new SingleSampleMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(Uri.parse(track.url), format, C.TIME_UNSET));
            }
        }
        MediaSource[] mediaSources = sourceArrayList.toArray(
                new MediaSource[sourceArrayList.size()]);

        return new MergingMediaSource(mediaSources);
    }

    /**
     * Builds a fresh track selector and player on each call, overwriting the fields. The DRM
     * manager is only stored here and is read later by createMediaSourceForType.
     */
    private void initPlayer(int contentType, DrmSessionManager drmSessionManager, boolean disableAudio) {
        ExoTrackSelection.Factory trackSelectionFactory;
        trackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector =
                new DefaultTrackSelector(trackSelectionFactory);
        LoadControl loadControl;
        // RTMP uses small buffers: 64 KiB allocation segments (2 * 32 * 1024 = 65536 bytes), at
        // least 3000 ms and at most 10000 ms buffered. Playback starts after 500 ms of media and
        // resumes 1000 ms after a rebuffer; other types use the library defaults.
        if (contentType == TYPE_RTMP) {
            loadControl = new DefaultLoadControl.Builder()
                    .setAllocator(new DefaultAllocator(true, 2 * 32 * 1024))
                    .setBufferDurationsMs(3000, 10000, 500, 1000)
                    .createDefaultLoadControl();
        } else {
            loadControl = new DefaultLoadControl();
        }
        // The DRM session manager goes to the media source factories.
        this.drmSessionManager = drmSessionManager;
        player = new SimpleExoPlayer.Builder(service, new DefaultRenderersFactory(service))
                .setTrackSelector(trackSelector).setLoadControl(loadControl).build();

        // The mute only takes effect if abandoning focus succeeds; see setMuted.
        if (disableAudio) {
            setMuted(true);
        }
    }

    /**
     * With no surface the video renderer is disabled, so video tracks are not selected for
     * nowhere; a new surface enables it again. Parameters are rebuilt only when the state differs.
     * For example, a null surface while the renderer is enabled disables it, and a second null
     * does nothing.
     */
    private void setSurface(@Nullable Surface surface) {
        this.surface = surface;
        // The surface is stored even without a player, so it can be applied after the next
        // prepare.
        if (player != null) {
            int rendererIndex = Utils.getRendererIndex(player, C.TRACK_TYPE_VIDEO);
            boolean disableVideo = trackSelector.getParameters().getRendererDisabled(rendererIndex);
            if (surface == null && !disableVideo) {
                trackSelector.setParameters(
                        trackSelector
                                .buildUponParameters()
                                .setRendererDisabled(rendererIndex, true));
            }
            if (surface != null && disableVideo) {
                trackSelector.setParameters(
                        trackSelector
                                .buildUponParameters()
                                .setRendererDisabled(rendererIndex, false));
            }
            player.setVideoSurface(surface);
        }
    }

    /**
     * Maps a resolved type to a source factory. DASH, SmoothStreaming, HLS and progressive sources
     * share dataSourceFactory and the stored DRM manager. RTMP uses its own data source and
     * extractors without DRM, and it is the only type that reports load events to this object. Any
     * other type throws.
     */
    private MediaSource createMediaSourceForType(int type, @NonNull Uri uri) {
        MediaSource source;
        switch (type) {
            case C.TYPE_DASH:
                source = new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
                break;
            case C.TYPE_SS:
                source = new SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                source = new ModifyHlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).a(uri);
                break;
            case C.TYPE_OTHER:
                source = new ProgressiveMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
                break;
            case TYPE_RTMP:
                source = new ProgressiveMediaSource.Factory(
                        new PrivobexMediaSourceFactories.RtmpDataSourceFactory(), new PrivobexExtractorsFactory())
                        .createMediaSource(uri);
                source.addEventListener(handler, this);
                break;
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
        return source;
    }

    /**
     * Volume changes only after the focus step succeeds. Muting abandons focus and stops the noisy
     * receiver; unmuting requests focus and starts it. If AudioManager refuses, the volume stays
     * as it was.
     */
    private void setMuted(boolean mute) {
        if (player == null) {
            return;
        }

        if (mute) {
            if (!abandonAudioFocus()) {
                return;
            }
            unregisterNoisyReceiver();
            player.setVolume(0f);
        } else {
            if (!requestAudioFocus()) {
                return;
            }
            registerNoisyReceiver();
            player.setVolume(1f);
        }
    }

    /**
     * A missing key reads as false.
     */
    static boolean isAudioDisabled(@NonNull Bundle extra) {
        return extra.getBoolean(KEY_DISABLE_AUDIO);
    }

    /**
     * Builds a manager only when a scheme UUID string is present. An unsupported scheme is printed
     * and yields null, so playback goes on without DRM. A malformed UUID string throws
     * IllegalArgumentException from UUID.fromString.
     */
    @Nullable
    private DrmSessionManager createDrmManagerFromBundle(Bundle extra) {
        DrmSessionManager drmSessionManager = null;
        String drmSchemeUuidString = extra.getString(KEY_DRM_SCHEME_UUID);
        if (!TextUtils.isEmpty(drmSchemeUuidString)) {
            UUID drmSchemeUuid = UUID.fromString(drmSchemeUuidString);
            String[] drmKeyRequestProperties = extra.getStringArray(KEY_DRM_KEY_REQUEST_PROPERTIES);
            try {
                drmSessionManager = createDrmSessionManager(drmSchemeUuid,
                        extra.getString(KEY_DRM_LICENSE_URL),
                        drmKeyRequestProperties,
                        false);
            } catch (UnsupportedDrmException e) {
                e.printStackTrace();
            }
        }
        return drmSessionManager;
    }

    /**
     * OkHttp-backed HTTP factory whose user agent is built from the package name. It serves both
     * media loads and DRM license requests.
     */
    private HttpDataSource.Factory createHttpDataSourceFactory() {
        return new OkHttpDataSourceFactory(iKalaHttpUtils.getOkHttpClient(), Util.getUserAgent(service, service.getPackageName()));
    }

    /**
     * Refreshes only the position, the buffered position and the speed; the current playbackState
     * is republished unchanged.
     */
    private void updatePlaybackState() {
        if (player == null) {
            return;
        }
        stateBuilder.setBufferedPosition(player.getBufferedPosition())
                .setState(playbackState, player.getCurrentPosition(), getPlaybackSpeed());
        service.mMediaSession.updatePlaybackState(this, stateBuilder.build());
    }

    private void releaseDrmSession() {
        if (drm != null) {
            drm.release();
            drm = null;
        }
    }

    /**
     * Returns true at once when focus is already marked as lost. The state drops to no focus only
     * if AudioManager grants the abandon, so a refused abandon leaves the state as it was and
     * returns false.
     */
    boolean abandonAudioFocus() {
        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            return true;
        }
        if (audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_NO_FOCUS_NO_DUCK;
            return true;
        }
        return false;
    }

    /**
     * Asks for full focus on STREAM_MUSIC. Returns false on refusal without changing
     * audioFocusState.
     */
    private boolean requestAudioFocus() {
        if (audioFocusState == AUDIO_FOCUSED) {
            return true;
        }
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            audioFocusState = AUDIO_FOCUSED;
            return true;
        }
        return false;
    }

    /**
     * Applies audioFocusState to the player. No focus pauses it, ducking drops the volume to 0.2,
     * and full focus restores 1.0. After ducking or regaining focus, a pending resumeAfterFocus
     * restarts playback once and is cleared.
     */
    private void updateVolumeForFocus() {
        // Handle audio focus changes here.
        if (audioFocusState == AUDIO_NO_FOCUS_NO_DUCK) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            if (audioFocusState == AUDIO_NO_FOCUS_CAN_DUCK) {
                if (player != null) {
                    player.setVolume(0.2f);
                }
            } else {
                if (player != null) {
                    player.setVolume(1.0f);
                }
            }
            if (resumeAfterFocus) {
                if (player != null) {
                    player.setPlayWhenReady(true);
                }
                resumeAfterFocus = false;
            }
        }
    }

    /**
     * Idempotent through noisyReceiverRegistered, as is unregisterNoisyReceiver below.
     */
    private void registerNoisyReceiver() {
        if (noisyReceiverRegistered) {
            return;
        }
        service.registerReceiver(noisyReceiver, noisyFilter);
        noisyReceiverRegistered = true;
    }

    void unregisterNoisyReceiver() {
        if (!noisyReceiverRegistered) {
            return;
        }
        service.unregisterReceiver(noisyReceiver);
        noisyReceiverRegistered = false;
    }

    /**
     * Empty hook for subclasses; onCustomAction calls it with the extras of ACTION_PLAY_AD or
     * ACTION_PLAY_CONTENT.
     */
    public void onPrepareExtras(@Nullable Bundle extras) {
    }

    /**
     * Subclasses can override this to intercept map-based data; the caption output also goes
     * through it.
     */
    protected void sendToService(final SimpleArrayMap<String, Serializable> data) {
        service.sendData(data);
    }

    /**
     * Takes one of two paths. With a media URI in the item's metadata, it builds DRM, the player
     * and the source itself. Without one, it keeps the already prepared player (onPlayFromUri
     * relies on this), or, if there is none, publishes STATE_NONE and stops. Afterwards it seeks,
     * attaches listeners and the surface, sets playWhenReady and starts the service.
     */
    protected void prepareFromItem(@Nullable MediaItem item, @Nullable Bundle extra,
                                   final boolean disableAudio) {
        MediaMetadataCompat metadata = item != null ? item.getMetadata() : null;
        Bundle mediaItemExtraBundle = item != null ? item.getExtras() : new Bundle();
        // Focus is requested only when playback is not paused and audio is on. resumeAfterFocus is
        // set so a focus gain delivered later also starts playback.
        if (!service.mShouldPause && !disableAudio) {
            resumeAfterFocus = true;
            if (requestAudioFocus()) {
                registerNoisyReceiver();
            }
        }

        // Publishes buffering at position 0 and clears the error and extras, since the reused
        // builder would otherwise still carry the previous error.
        playbackState = PlaybackStateCompat.STATE_BUFFERING;
        service.mMediaSession.updatePlaybackState(this,
                stateBuilder.setState(playbackState, 0L, getPlaybackSpeed())
                        .setBufferedPosition(C.POSITION_UNSET)
                        .setErrorMessage(PlaybackStateCompat.ERROR_CODE_UNKNOWN_ERROR, null)
                        .setExtras(null)
                        .build());

        if (metadata == null || TextUtils.isEmpty(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))) {
            if (player == null) {
                playbackState = PlaybackStateCompat.STATE_NONE;
                service.mMediaSession.updatePlaybackState(this, stateBuilder
                        .setBufferedPosition(0L)
                        .setState(playbackState, 0L, getPlaybackSpeed())
                        .build());
                return;
            }
        } else {
            final DrmSessionManager drmSessionManager;
            int contentType = CONTENT_TYPE_UNKNOWN;
            // The content type is taken from extra only when extra also carries a DRM scheme.
            // Otherwise DRM comes from the item's own extras and the type is inferred from the
            // URI.
            if (extra != null && extra.containsKey(KEY_DRM_SCHEME_UUID)) {
                if (extra.containsKey(KEY_CONTENT_TYPE)) {
                    contentType = extra.getInt(KEY_CONTENT_TYPE);
                }
                drmSessionManager = createDrmManagerFromBundle(extra);
            } else {
                drmSessionManager = createDrmManagerFromBundle(mediaItemExtraBundle);
            }
            Uri contentUri = Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI));
            int contentTypeResolved = resolveContentType(contentType, contentUri);
            initPlayer(contentTypeResolved, drmSessionManager, disableAudio);

            MediaSource mediaSource =
                    buildMediaSourceWithTextTracks(contentTypeResolved, contentUri, extra);
            player.prepare(mediaSource);
        }

        // Only positive positions seek, so 0 or a negative value leaves the player at the start.
        if (extra != null && extra.containsKey(PLAY_OPTION_SEEK_TIME)) {
            long startPos = extra.getLong(PLAY_OPTION_SEEK_TIME);
            if (startPos > 0) {
                player.seekTo(startPos);
            }
        }

        // Listeners are attached to whichever player is current on each prepare.
        player.addListener(this);
        player.addVideoListener(this);
        player.addTextOutput(captionOutput);
        if (analyticsListener != null) {
            player.addAnalyticsListener(analyticsListener);
        }

        // Reapplies the stored surface to the new player, which also sets the video renderer on
        // the new track selector.
        if (surface != null) {
            setSurface(surface);
        }

        // Plays when focus is held, or when audio is disabled and no focus is needed, and only if
        // not paused. For example, with audio on and focus refused, the player is prepared but
        // does not play.
        player.setPlayWhenReady((audioFocusState == AUDIO_FOCUSED || disableAudio) && !service.mShouldPause);

        // Starting the service explicitly keeps it running as a started service, not only while
        // clients are bound.
        service.startService(new Intent(service.getApplicationContext(),
                PrivobexMediaService.class));
    }

    /**
     * A null or empty tag is dropped without sending anything.
     */
    protected void sendExtra(final String tag, final Serializable obj) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        SimpleArrayMap<String, Serializable> map = new SimpleArrayMap<>();
        map.put(tag, obj);
        service.sendData(map);
    }

    protected void sendKeyValue(String key, String value) {
        service.sendString(key, value);
    }

    /**
     * Sends the flag out first, then mutes or unmutes every callback in the service's map, so the
     * ad and content players follow the same setting.
     */
    void setAudioDisabled(final boolean disable) {
        SimpleArrayMap<String, Serializable> data = new SimpleArrayMap<>();
        data.put(KEY_DISABLE_AUDIO, disable);
        sendToService(data);
        for (int i = 0; i < service.mVideoPlaybackMap.size(); i++) {
            PrivobexPlaybackCallback callback = service.mVideoPlaybackMap.valueAt(i);
            callback.setMuted(disable);
        }
    }

    protected void sendStringArray(String[] texts) {
        service.sendStrings(texts);
    }

    /**
     * Returns whether the user request disabling audio feature.
     *
     * @return true if the user request disabling audio feature, otherwise, false.
     */
    boolean isCurrentAudioDisabled() {
        // Reads the flag from the service's playback extras.
        return isAudioDisabled(getServiceExtras());
    }

    public DataSource.Factory createDataSourceFactory() {
        return new DefaultDataSourceFactory(service, createHttpDataSourceFactory());
    }

    /**
     * Focus is abandoned first, and the noisy receiver is unregistered only if that succeeds. The
     * player is paused either way.
     */
    protected void pausePlayback() {
        if (abandonAudioFocus()) {
            unregisterNoisyReceiver();
        }
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Detaching the surface first disables the video renderer and unsets the surface before
     * release. It also clears the stored surface, so the next prepare has none until
     * ACTION_ATTACH_SURFACE arrives. DRM, focus and the receiver are released even with no player,
     * and each step checks its own state first.
     */
    @CallSuper
    public void releasePlayer() {
        if (player != null) {
            if (surface != null) {
                setSurface(null);
            }

            player.removeTextOutput(captionOutput);
            player.release();
            player = null;
            playbackState = PlaybackStateCompat.STATE_NONE;
            service.mMediaSession.updatePlaybackState(this,
                    stateBuilder
                            .setBufferedPosition(0L)
                            .setState(playbackState, 0L, 1.0f)
                            .build());
        }
        releaseDrmSession();
        abandonAudioFocus();
        unregisterNoisyReceiver();
    }

    /**
     * Media-source events arrive only from RTMP sources and need no handling here.
     */
    @Override
    public void onLoadStarted(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCompleted(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadCanceled(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onLoadError(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException e, boolean b) {

    }

    @Override
    public void onUpstreamDiscarded(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    @Override
    public void onDownstreamFormatChanged(int i, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

    }

    /**
     * Player events that need no handling.
     */
    @Override
    public void onLoadingChanged(boolean b) {

    }

    @Override
    public void onRepeatModeChanged(int i) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    /**
     * Mirrors the flag onto the session, because captionOutput reads it back from the session's
     * controller.
     */
    @Override
    public void onSetCaptioningEnabled(boolean captioningEnabled) {
        super.onSetCaptioningEnabled(captioningEnabled);
        service.mMediaSession.setCaptioningEnabled(captioningEnabled);
    }

    @Override
    public void onRenderedFirstFrame() {

    }

    /**
     * Falls back to 1 when there is no player, which is what the constructor and releasePlayer
     * publish.
     */
    protected float getPlaybackSpeed() {
        if (player != null) {
            PlaybackParameters parameters = player.getPlaybackParameters();
            return parameters.speed;
        }
        return 1f;
    }

    @NonNull
    protected Bundle getServiceExtras() {
        return service.getPlaybackExtras();
    }

    /**
     * Pairs the session's current metadata with the service's playback extras.
     */
    @NonNull
    protected MediaItem getCurrentMediaItem() {
        MediaMetadataCompat metadataCompat = service.mMediaSession.getController().getMetadata();
        return new MediaItem(metadataCompat, getServiceExtras());
    }

    /**
     * Maps AudioManager codes onto the internal states. GAIN gives focused; LOSS and
     * LOSS_TRANSIENT give no focus; LOSS_TRANSIENT_CAN_DUCK gives can duck. For example, a
     * transient loss while STATE_PLAYING pauses now and resumes on the next GAIN.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        boolean canDuck;
        audioFocusState = focusChange;
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusState = AUDIO_FOCUSED;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT
                || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            canDuck = focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
            audioFocusState = canDuck
                    ? AUDIO_NO_FOCUS_CAN_DUCK
                    : AUDIO_NO_FOCUS_NO_DUCK;
            // Resuming is remembered only for a loss that pauses playback while it is playing; a
            // duck keeps playing at lower volume.
            if (playbackState == PlaybackStateCompat.STATE_PLAYING && !canDuck) {
                resumeAfterFocus = true;
            }
        }
        updateVolumeForFocus();
    }

    /**
     * Ignored while the session is inactive. Unknown commands return without calling cb, so the
     * sender gets no result at all.
     */
    @Override
    public void onCommand(String command, Bundle extras, ResultReceiver cb) {
        if (!service.mMediaSession.isActive()) {
            return;
        }
        Bundle bundle;
        switch (command) {
            case COMMAND_GET_VIDEO_FORMATS:
                // An empty bundle is returned until a player exists and track mapping is
                // available.
                if (player == null || trackSelector.getCurrentMappedTrackInfo() == null) {
                    bundle = new Bundle();
                    break;
                }
                bundle = Utils.getVideoFormats(player, trackSelector);
                break;

            case COMMAND_GET_PLAYBACK_SPEED:
                bundle = new Bundle();
                bundle.putFloat(KEY_CURRENT_PLAYBACK_SPEED, getPlaybackSpeed());
                break;

            default:
                return;
        }

        // Result code 0 with the bundle built above.
        cb.send(0, bundle);
    }

    @Override
    public void onCustomAction(String action, Bundle extras) {
        // Identity is handled before the active check, so it is applied even when the session is
        // inactive. The cached endpoint is cleared before the service is told of the change.
        if (action.equals(KEY_IDENTITY)) {

            extras.setClassLoader(Identity.class.getClassLoader());
            service.mIdentity = extras.getParcelable(KEY_IDENTITY);
            service.mCmsServiceEndPoint = null;
            service.onIdentityChanged();
        }

        if (!service.mMediaSession.isActive()) {
            return;
        }

        switch (action) {
            // Surfaces are routed by SURFACE_TAG to the matching callback in the service's map,
            // which need not be this instance.
            case ACTION_ATTACH_SURFACE:
                Surface surface = extras.getParcelable(PLAYER_SURFACE);
                PrivobexPlaybackCallback callback = service.mVideoPlaybackMap
                        .get(extras.getString(SURFACE_TAG));
                callback.setSurface(surface);
                break;

            case ACTION_DETACH_SURFACE:
                PrivobexPlaybackCallback callback1 = service.mVideoPlaybackMap
                        .get(extras.getString(SURFACE_TAG));
                callback1.setSurface(null);
                break;

            // Makes the callback stored under the action name the session's callback, so later
            // session commands reach that player, then hands it the extras.
            case ACTION_PLAY_AD:
            case ACTION_PLAY_CONTENT:
                callback = service.mVideoPlaybackMap.get(action);
                service.mMediaSession.setCallback(callback);
                callback.onPrepareExtras(extras);
                break;

            // Stopping an ad releases its player outright, while stopping content only pauses it
            // and keeps the position.
            case ACTION_STOP_AD:
                service.mVideoPlaybackMap.get(ACTION_PLAY_AD).releasePlayer();
                break;

            case ACTION_STOP_CONTENT:
                service.mVideoPlaybackMap.get(ACTION_PLAY_CONTENT).pausePlayback();
                break;

            // Postroll sequencing: ACTION_HAS_POSTROLL turns auto-skip off.
            // ACTION_ALL_ADS_COMPLETED then turns it back on and skips the content to the next
            // item once; if auto-skip was already on, it does nothing.
            case ACTION_HAS_POSTROLL:
                service.mShouldPlaylistAutoSkipToNext = false;
                break;

            case ACTION_ALL_ADS_COMPLETED:
                if (service.mShouldPlaylistAutoSkipToNext) {
                    return;
                }
                service.mShouldPlaylistAutoSkipToNext = true;
                service.mVideoPlaybackMap.get(ACTION_PLAY_CONTENT).onSkipToNext();
                break;

            // Needs both a player and the index key; otherwise the action is dropped.
            case SET_FORMAT_INDEX: {
                if (player == null || !extras.containsKey(CURRENT_VIDEO_FORMAT_INDEX)) {
                    return;
                }
                Utils.setVideoFormatIndex(extras, player, trackSelector);
                break;
            }

            // A request to disable audio while the foreground flag is on is turned into enabling
            // audio for every callback, with a warning.
            case KEY_DISABLE_AUDIO:

                boolean disableAudio = extras.getBoolean(KEY_DISABLE_AUDIO);
                if (service.isForegroundEnabled() && disableAudio) {

                    // Audio stays enabled while the foreground flag is set.
                    setAudioDisabled(false);
                    Log.w(TAG, "You should NOT disable audio while " +
                            "foreground flag is enabled!");
                    return;
                }

                setAudioDisabled(disableAudio);
                break;

            // Speeds of 0 or less are rejected with a warning. The pitch stays at 1.0, so 1.5
            // plays faster without raising the pitch.
            case COMMAND_SET_PLAYBACK_SPEED: {
                if (player != null) {
                    float speed = extras.getFloat(KEY_CURRENT_PLAYBACK_SPEED);
                    if (speed <= 0) {
                        Log.w(TAG, "Playback speed should be positive float");
                        return;
                    }

                    PlaybackParameters parameters = new PlaybackParameters(speed, 1.0f);
                    player.setPlaybackParameters(parameters);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Only marks playback as paused; no media is prepared here.
     */
    @Override
    public void onPrepareFromMediaId(String mediaId, Bundle extras) {
        service.mShouldPause = true;
    }

    /**
     * Clears the pause flag and requests focus when audio is on. The player plays only with focus
     * held or audio disabled, so a refused focus request leaves it paused.
     */
    @Override
    public void onPlay() {
        service.mShouldPause = false;
        boolean enableAudio = !isCurrentAudioDisabled();
        if (enableAudio && requestAudioFocus()) {
            registerNoisyReceiver();
        }

        if (player != null) {
            boolean mPlayOnFocusGain = audioFocusState == AUDIO_FOCUSED
                    || !enableAudio;
            player.setPlayWhenReady(mPlayOnFocusGain);
        }
    }

    /**
     * Republishes right after seeking, because the session state carries a snapshot of the
     * position.
     */
    @Override
    public void onSeekTo(long pos) {
        if (player != null) {
            player.seekTo(pos);

            updatePlaybackState();
        }
    }

    /**
     * Releases the old player, takes the content type and DRM straight from extras with no DRM-key
     * precondition, and prepares a new player. It then calls prepareFromItem with a null item.
     */
    @Override
    public void onPlayFromUri(final Uri uri, @Nullable Bundle extras) {
        releasePlayer();

        final DrmSessionManager drmSessionManager;
        int contentType = CONTENT_TYPE_UNKNOWN;
        if (extras != null) {
            if (extras.containsKey(KEY_CONTENT_TYPE)) {
                contentType = extras.getInt(KEY_CONTENT_TYPE);
            }

            drmSessionManager = createDrmManagerFromBundle(extras);
        } else {
            drmSessionManager = null;
        }

        Uri contentUri = uri;
        int contentTypeResolved = resolveContentType(contentType, contentUri);

        boolean disableAudio = isCurrentAudioDisabled();
        initPlayer(contentTypeResolved, drmSessionManager, disableAudio);

        MediaSource mediaSource =
                buildMediaSourceWithTextTracks(contentTypeResolved, contentUri, extras);
        player.prepare(mediaSource);

        // A null item takes the no-URI branch in prepareFromItem. The player is non-null here, so
        // the method goes on to seek, listeners and playWhenReady instead of publishing
        // STATE_NONE.
        prepareFromItem(null, extras, disableAudio);
    }

    /**
     * Steps 5000 ms back and clamps at 0; from 3000 ms it seeks to 0.
     */
    @Override
    public void onRewind() {
        if (player != null) {
            long newPos = player.getCurrentPosition() - 5000L;
            if (newPos <= 0L) {
                newPos = 0L;
            }
            onSeekTo(newPos);
        }
    }

    /**
     * Steps 5000 ms forward only if the result is before the duration. At 58000 ms of 60000 ms,
     * the target 63000 is not below 60000, so nothing happens. An unknown duration is
     * C.TIME_UNSET, a large negative value, so no seek happens then either.
     */
    @Override
    public void onFastForward() {
        if (player == null) {
            return;
        }
        long newPos = player.getCurrentPosition() + 5000L;
        if (newPos < player.getDuration()) {
            onSeekTo(newPos);
        }
    }

    /**
     * The pause flag makes later prepares and focus handling keep the player paused until onPlay.
     */
    @Override
    public void onPause() {
        service.mShouldPause = true;
        pausePlayback();
    }

    /**
     * Translates player states into session states with their allowed actions. Skip actions depend
     * on the queue position: index 0 of 3 items gives next only, index 2 gives previous only, and
     * no queue gives neither.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int pbState) {
        List<MediaSessionCompat.QueueItem> queue = service.mMediaSession.getController().getQueue();
        long actionPrev = 0;
        long actionNext = 0;
        if (queue != null) {
            actionPrev = service.mPlaylistCurrentIndex > 0 ? PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS : 0;
            actionNext = service.mPlaylistCurrentIndex < queue.size() - 1 ? PlaybackStateCompat.ACTION_SKIP_TO_NEXT : 0;
        }
        switch (pbState) {
            // Ready adds pause while playing or play while paused, on top of READY_ACTIONS.
            case Player.STATE_READY:
                playbackState = playWhenReady ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
                long actions;

                actions = READY_ACTIONS | (playWhenReady ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY);
                actions = actions | actionPrev;
                actions = actions | actionNext;
                stateBuilder
                        .setState(playbackState, player.getCurrentPosition(), getPlaybackSpeed())
                        .setActions(actions)
                        .setBufferedPosition(player.getBufferedPosition());
                service.mMediaSession.updatePlaybackState(this, stateBuilder.build());
                service.onPlaybackStarted();
                break;
            // Buffering reports as started to the service, the same as ready.
            case Player.STATE_BUFFERING:
                playbackState = PlaybackStateCompat.STATE_BUFFERING;
                actions = MEDIA_SESSION_ACTIONS | actionPrev;

                // Seeking, rewinding and play/pause stay available while buffering.
                actions = actions | actionNext | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_FAST_FORWARD | PlaybackStateCompat.ACTION_REWIND
                        | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;
                stateBuilder
                        .setState(playbackState, player.getCurrentPosition(), getPlaybackSpeed())
                        .setActions(actions)
                        .setBufferedPosition(player.getBufferedPosition());
                service.mMediaSession.updatePlaybackState(this, stateBuilder.build());
                service.onPlaybackStarted();
                break;
            // Ended keeps seek and rewind but drops play, pause and fast forward, and tells the
            // service playback stopped.
            case Player.STATE_ENDED:
                playbackState = PlaybackStateCompat.STATE_STOPPED;
                actions = MEDIA_SESSION_ACTIONS | PlaybackStateCompat.ACTION_SEEK_TO
                        | PlaybackStateCompat.ACTION_REWIND | actionPrev;
                actions = actions | actionNext;
                stateBuilder
                        .setState(playbackState, player.getCurrentPosition(), getPlaybackSpeed())
                        .setActions(actions)
                        .setBufferedPosition(player.getBufferedPosition());
                service.mMediaSession.updatePlaybackState(this, stateBuilder.build());
                service.onPlaybackStopped();
                break;
            case Player.STATE_IDLE:
                playbackState = PlaybackStateCompat.STATE_NONE;
                actions = MEDIA_SESSION_ACTIONS | actionPrev;
                actions = actions | actionNext;
                stateBuilder
                        .setState(playbackState, player.getCurrentPosition(), getPlaybackSpeed())
                        .setActions(actions)
                        .setBufferedPosition(player.getBufferedPosition());
                service.mMediaSession.updatePlaybackState(this, stateBuilder.build());
                service.onPlaybackStopped();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    /**
     * Sorts source errors into categories. InvalidResponseCodeException is tested before
     * HttpDataSourceException because it is a subclass of it. A wrapped RTMP IOException is
     * unwrapped, so the reported message comes from the underlying cause. Falling behind a live
     * window counts as slow internet, and every non-source error is internal.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String playerErrorType;
        if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Exception obj = error.getSourceException();
            if (obj instanceof HttpDataSource.InvalidResponseCodeException) {
                playerErrorType = ERROR_TEMPORARILY_UNAVAILABLE;
            } else if (obj instanceof HttpDataSource.HttpDataSourceException) {
                playerErrorType = ERROR_NETWORK;
            } else if (obj instanceof PrivobexMediaSourceFactories.WrappedIOException) {
                error = ExoPlaybackException
                        .createForSource((IOException) obj.getCause());
                playerErrorType = ERROR_NETWORK;
            } else if (obj instanceof BehindLiveWindowException){
                playerErrorType = ERROR_SLOW_INTERNET_SPEED;
            } else {
                playerErrorType = ERROR_INTERNAL;
            }
        } else {
            playerErrorType = ERROR_INTERNAL;
        }

        // The error state keeps the last position and buffer; only play-from-media-id stays
        // allowed.
        playbackState = PlaybackStateCompat.STATE_ERROR;

        // The detailed message travels in extras under EVENT_PLAYER_ERROR_MESSAGE, while the
        // category string goes into the error message field.
        Bundle extras = new Bundle();
        extras.putString(EVENT_PLAYER_ERROR_MESSAGE, Utils.message(error));

        stateBuilder
                .setState(playbackState, player.getCurrentPosition(), getPlaybackSpeed())
                .setActions(MEDIA_SESSION_ACTIONS)
                .setBufferedPosition(player.getBufferedPosition())
                .setErrorMessage(PlaybackStateCompat.ERROR_CODE_APP_ERROR, playerErrorType)
                .setExtras(extras);
        service.mMediaSession.updatePlaybackState(this, stateBuilder.build());
    }
}
