/*
 * Wraps the uncaught-exception handler that was the default when this instance was built: on a
 * crash it calls the listener, then passes the thread and throwable on to that earlier handler.
 */
package io.privobex.android.sdk.media;

class CrashCallbackHandler implements Thread.UncaughtExceptionHandler {

    interface CrashListener {
        void onCrash();
    }

    private CrashListener listener;
    private Thread.UncaughtExceptionHandler defaultHandler;

    CrashCallbackHandler(CrashListener listener) {
        this.listener = listener;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        listener.onCrash();
        defaultHandler.uncaughtException(thread, throwable);
    }
}
