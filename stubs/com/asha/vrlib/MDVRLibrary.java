// Plain stand-in for the asha vrlib MDVRLibrary, a 360/VR video renderer (not served). It gives the
// player a Surface over a GL texture of the GLSurfaceView and keeps the modes it is set to; it draws
// no projection of the video (each frame is taken and the view cleared).
package com.asha.vrlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MDVRLibrary {

    public interface IOnSurfaceReadyCallback {
        void onSurfaceReady(Surface surface);
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    public static class Builder {
        private int projectionMode;
        private IOnSurfaceReadyCallback callback;

        /** Display and interactive modes (VR, motion, touch) are not the stand-in's: kept as is. */
        public Builder displayMode(int mode) {
            return this;
        }

        public Builder interactiveMode(int mode) {
            return this;
        }

        public Builder projectionMode(int mode) {
            projectionMode = mode;
            return this;
        }

        public Builder asVideo(IOnSurfaceReadyCallback callback) {
            this.callback = callback;
            return this;
        }

        public MDVRLibrary build(GLSurfaceView view) {
            return new MDVRLibrary(view, projectionMode, callback);
        }
    }

    private final GLSurfaceView view;
    private int projectionMode;
    private SurfaceTexture texture;
    private Surface surface;

    private MDVRLibrary(GLSurfaceView view, int projectionMode,
                        final IOnSurfaceReadyCallback callback) {
        this.view = view;
        this.projectionMode = projectionMode;
        final Handler main = new Handler(Looper.getMainLooper());
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                int[] id = new int[1];
                GLES20.glGenTextures(1, id, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, id[0]);
                texture = new SurfaceTexture(id[0]);
                surface = new Surface(texture);
                final Surface ready = surface;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSurfaceReady(ready);
                    }
                });
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                GLES20.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                texture.updateTexImage();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
        });
    }

    public int getProjectionMode() {
        return projectionMode;
    }

    /**
     * Only the stored mode changes, and the activity is ignored; in the library, switching also
     * changes how the video is projected.
     */
    public void switchProjectionMode(Activity activity, int mode) {
        projectionMode = mode;
    }

    public void onResume(Context context) {
        view.onResume();
    }

    public void onPause(Context context) {
        view.onPause();
    }

    public void onDestroy() {
        if (surface != null) {
            surface.release();
            texture.release();
            surface = null;
        }
    }

    public void onTextureResize(float width, float height) {
        if (texture != null) {
            texture.setDefaultBufferSize((int) width, (int) height);
        }
    }

    /**
     * Both are empty in this stub, while the library's versions act on the renderer.
     */
    public void notifyPlayerChanged() {
    }

    public void onOrientationChanged(Activity activity) {
    }
}
