/*
 * Hosts one GLSurfaceView that MDVRLibrary renders video into, and hands the library's Surface to
 * a media session through custom transport actions. The texture size comes from the media
 * controller's extras under the keys passed in. Together with the view size it picks the
 * projection mode: 209 when the aspect ratios match, otherwise the settable plane mode, and a
 * current 201 is left as is. Switching to 209 happens in place, while any other switch tears down
 * and rebuilds the library and GL view. Each build registers app-wide activity and configuration
 * callbacks that the matching release removes, and attaching to or detaching from the window
 * drives build and release.
 */
package io.privobex.android.sdk.media;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.asha.vrlib.MDVRLibrary;
import com.ikala.android.utils.iKalaUtils;

class VideoGLSurfaceView extends ViewGroup {

    /**
     * Holds no fixed view reference; view is set while the surface exists and cleared when it is
     * destroyed, so extras changes that arrive later are dropped.
     */
    private static class MediaExtrasCallback extends MediaControllerCompat.Callback {
        VideoGLSurfaceView view;
        final String heightKey;
        final String widthKey;

        MediaExtrasCallback(String heightKey, String widthKey) {
            this.heightKey = heightKey;
            this.widthKey = widthKey;
        }

        @Override
        public void onExtrasChanged(Bundle extras) {
            if (view == null) {
                return;
            }

            view.updateTextureSize(extras, widthKey, heightKey);
        }
    }

    private MDVRLibrary vrLibrary;
    private GLSurfaceView glSurfaceView;
    /**
     * Time of the last projection-check request, used to space the checks out.
     */
    private long lastUpdateTime;
    /**
     * Texture width over height; 0 until a size is known, and reset to 0 on release.
     */
    private float aspectRatio;
    private boolean paused;
    private final boolean zOrderMediaOverlay;
    private int planeProjectionMode;
    private int textureWidth;
    private int textureHeight;
    private boolean surfaceReady;
    private final MDVRLibrary.IOnSurfaceReadyCallback surfaceReadyCallback;
    private final MDVRLibrary.Builder vrBuilder;
    private final SurfaceHolder.Callback surfaceCallback;
    private final ComponentCallbacks configurationCallbacks;
    private final Application.ActivityLifecycleCallbacks activityCallbacks;

    private Runnable projectionUpdater = new Runnable() {
        @Override
        public void run() {
            if (vrLibrary == null) {
                return;
            }
            // projection mode 209 when the texture has the view's aspect ratio
            int mode = ((Math.abs(aspectRatio - getWidth() / (float) getHeight())
                    < .005f)) ? 209 : planeProjectionMode;

            // projection mode 201 is never switched
            if (vrLibrary.getProjectionMode() == 201) {
                return;
            }
            if (vrLibrary.getProjectionMode() == mode) {
                return;
            }
            Activity activity = iKalaUtils.getActivity(VideoGLSurfaceView.this);
            // The GL view is paused during an in-place switch and resumed after it; other modes
            // get a fresh library from the same builder.
            if (mode == 209) {
                glSurfaceView.onPause();
                vrLibrary.switchProjectionMode(activity, mode);
                glSurfaceView.onResume();
            } else {
                releaseVrLibrary(true);
                initVrLibrary(mode);
            }
        }
    };

    public VideoGLSurfaceView(Context context, boolean zOrderMediaOverlay, final String surfaceTag,
                              final String heightKey, final String widthKey,
                              final MediaControllerCompat mediaController,
                              int displayMode, int interactiveMode, int projectionMode) {
        super(context);
        this.zOrderMediaOverlay = zOrderMediaOverlay;
        planeProjectionMode = projectionMode;
        // The hosting activity is looked up once here, and the lifecycle callbacks below react
        // only to that activity.
        final Activity activity = iKalaUtils.getActivity(this);
        surfaceReadyCallback = new MDVRLibrary.IOnSurfaceReadyCallback() {
            @Override
            public void onSurfaceReady(Surface surface) {
                // With no controller there is nowhere to send the surface, and surfaceReady stays
                // false. Otherwise the size known so far goes to the library before the surface,
                // tagged with surfaceTag, is attached to the player.
                if (mediaController == null) {
                    return;
                }
                surfaceReady = true;
                vrLibrary.onResume(getContext());
                vrLibrary.onTextureResize(textureWidth, textureHeight);
                Bundle bundle = new Bundle();
                bundle.putString("SURFACE_TAG", surfaceTag);
                bundle.putParcelable("PLAYER_SURFACE", surface);
                mediaController.getTransportControls()
                        .sendCustomAction("ACTION_ATTACH_SURFACE", bundle);
            }
        };
        vrBuilder = MDVRLibrary.with(activity).displayMode(displayMode).interactiveMode(interactiveMode);
        surfaceCallback = new SurfaceHolder.Callback() {
            private final MediaExtrasCallback extrasCallback =
                    new MediaExtrasCallback(heightKey, widthKey);

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Reads the current extras first so the size is known before the first change
                // arrives.
                if (mediaController != null && !TextUtils.isEmpty(widthKey)) {
                    extrasCallback.view = VideoGLSurfaceView.this;
                    updateTextureSize(mediaController.getExtras(), widthKey, heightKey);
                    mediaController.registerCallback(extrasCallback);
                }
                if (vrLibrary != null) {
                    vrLibrary.notifyPlayerChanged();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // A size change alters the view's aspect ratio, so the projection may need to
                // change.
                scheduleProjectionCheck();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mediaController == null) {
                    return;
                }
                // Matches surfaceCreated, which registers the extras callback only when widthKey
                // is non-empty.
                if (!TextUtils.isEmpty(widthKey)) {
                    mediaController.unregisterCallback(extrasCallback);
                    extrasCallback.view = null;
                }
                // Runs even when widthKey is empty.
                Bundle bundle = new Bundle();
                bundle.putString("SURFACE_TAG", surfaceTag);
                mediaController.getTransportControls()
                        .sendCustomAction("ACTION_DETACH_SURFACE", bundle);
            }
        };
        configurationCallbacks = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                if (vrLibrary == null) {
                    return;
                }
                vrLibrary.onOrientationChanged(activity);
            }

            @Override
            public void onLowMemory() {
                // do nothing
            }
        };
        activityCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity createdActivity, Bundle savedInstanceState) {
                // do nothing
            }

            @Override
            public void onActivityStarted(Activity startedActivity) {
                // A paused view stays paused even when its activity starts again.
                if (paused || startedActivity != activity){
                    return;
                }
                if (vrLibrary != null) {
                    vrLibrary.onResume(startedActivity);
                }
            }

            @Override
            public void onActivityResumed(Activity resumedActivity) {
                // do nothing
            }

            @Override
            public void onActivityStopped(Activity stoppedActivity) {
                if (activity != stoppedActivity){
                    return;
                }
                if (vrLibrary != null) {
                    vrLibrary.onPause(stoppedActivity);
                }
            }

            @Override
            public void onActivityPaused(Activity pausedActivity) {
                // do nothing
            }

            @Override
            public void onActivitySaveInstanceState(Activity savedActivity, Bundle outState) {
                // do nothing
            }

            @Override
            public void onActivityDestroyed(Activity destroyedActivity) {
                if (activity != destroyedActivity){
                    return;
                }
                // When the hosting activity is destroyed, both app-wide registrations are removed
                // and the library is destroyed.
                destroyedActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
                destroyedActivity.getApplication().unregisterComponentCallbacks(configurationCallbacks);
                if (vrLibrary != null) {
                    vrLibrary.onDestroy();
                }
            }
        };

        initVrLibrary(projectionMode);
    }

    /**
     * Each call registers the callbacks again, so it must be paired with releaseVrLibrary, which
     * unregisters them. Setting lastUpdateTime delays a projection check requested soon after by
     * 150 ms. surfaceReady stays false until the library reports its surface.
     */
    private void initVrLibrary(int projectionMode) {
        ((Application) getContext().getApplicationContext())
                .registerActivityLifecycleCallbacks(activityCallbacks);
        getContext().getApplicationContext().registerComponentCallbacks(configurationCallbacks);
        glSurfaceView = new GLSurfaceView(getContext());
        glSurfaceView.setZOrderMediaOverlay(zOrderMediaOverlay);
        addView(glSurfaceView);
        lastUpdateTime = System.currentTimeMillis();
        vrLibrary = vrBuilder
                .projectionMode(projectionMode)
                .asVideo(surfaceReadyCallback)
                .build(glSurfaceView);
        surfaceReady = false;
        glSurfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * A null bundle or a zero height keeps the previous size. For example, 1920 and 1080 give
     * aspectRatio 1.7778. Before the surface is ready the size is only stored, and onSurfaceReady
     * passes it on later.
     */
    private void updateTextureSize(Bundle extras, String widthKey, String heightKey) {
        int height = extras == null ? 0 : extras.getInt(heightKey);
        if (height == 0) {
            return;
        }
        int width = extras.getInt(widthKey);
        aspectRatio = width / (float) height;
        textureWidth = width;
        textureHeight = height;
        if (!surfaceReady) {
            return;
        }
        vrLibrary.onTextureResize(textureWidth, textureHeight);
        scheduleProjectionCheck();
    }

    private void releaseVrLibrary(boolean removeFirst) {
        // Cancels any pending projection check first, so it cannot run against a released library.
        removeCallbacks(projectionUpdater);
        ((Application) getContext().getApplicationContext())
                .unregisterActivityLifecycleCallbacks(activityCallbacks);
        getContext().getApplicationContext().unregisterComponentCallbacks(configurationCallbacks);
        vrLibrary.onPause(getContext());
        // With removeFirst the holder callback is dropped before the view is removed, so
        // surfaceDestroyed raised by the removal does not reach it and no detach action is sent.
        // Otherwise the view goes first and the callback still handles that teardown.
        if (removeFirst) {
            // used when the projection mode is updated for a plane surface
            glSurfaceView.getHolder().removeCallback(surfaceCallback);
            removeView(glSurfaceView);
        } else {
            removeView(glSurfaceView);
            glSurfaceView.getHolder().removeCallback(surfaceCallback);
        }
        vrLibrary.onDestroy();
        vrLibrary = null;
        glSurfaceView = null;
        aspectRatio = 0;
    }

    synchronized void scheduleProjectionCheck() {
        // Each request cancels the pending one. A request made more than 150 ms after the previous
        // one runs on the next pass of the message loop; a quicker one waits 150 ms. Requests at
        // 0, 100 and 200 ms after init run once, at 350 ms.
        removeCallbacks(projectionUpdater);
        if (System.currentTimeMillis() - lastUpdateTime > 150) {
            post(projectionUpdater);
        } else {
            postDelayed(projectionUpdater, 150);
        }
        lastUpdateTime = System.currentTimeMillis();
    }

    public MDVRLibrary getMDVRLibrary() {
        return vrLibrary;
    }

    // ====================================================================================================
    // override functions
    // ====================================================================================================
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor already built the library, so the first attach does nothing. After a
        // detach glSurfaceView is null, and a reattach rebuilds with the plane mode.
        if (glSurfaceView != null) {
            return;
        }
        initVrLibrary(planeProjectionMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The view is removed while the surface callback is still registered, so the detach action
        // is sent.
        releaseVrLibrary(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The GL view fills the whole area; after release there is no child to lay out.
        if (getChildCount() > 0 && getChildAt(0) == glSurfaceView) {
            glSurfaceView.layout(0, 0, right - left, bottom - top);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 0 && getChildAt(0) == glSurfaceView) {
            glSurfaceView.measure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(glSurfaceView.getMeasuredWidth(),
                    glSurfaceView.getMeasuredHeight());
        } else {
            // Without a GL view the group measures 0x0.
            setMeasuredDimension(0, 0);
        }
    }

    public void onPause() {
        // paused also stops onActivityStarted from resuming the library.
        paused = true;
        if (vrLibrary != null) {
            vrLibrary.onPause(getContext());
        }
    }

    public void onResume() {
        paused = false;
        if (vrLibrary != null) {
            vrLibrary.onResume(getContext());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch so none reaches views beneath.
        return true;
    }

    void setPlaneProjectionMode(int mode) {
        // Takes effect through the projection check, unless the current mode is 201 or the aspect
        // ratios match.
        planeProjectionMode = mode;
        scheduleProjectionCheck();
    }
}
