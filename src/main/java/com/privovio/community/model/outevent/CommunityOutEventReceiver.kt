/*
 * Turns a local broadcast back into a method call. onReceive compares the intent action with the
 * manager's two constants and calls the matching abstract method.
 */
package com.privovio.community.model.outevent

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * What the community tells its host: the member tried to open a video or an article that needs a
 * paid plan. The host overrides both.
 */
abstract class CommunityOutEventReceiver : BroadcastReceiver() {
    abstract fun onVideoNoAuth()

    abstract fun onWritingNoAuth()

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent, or any other action, matches no branch and is ignored.
        when (intent?.action) {
            CommunityOutEventManager.ACTION_VIDEO_NO_AUTH -> onVideoNoAuth()
            CommunityOutEventManager.ACTION_WRITING_NO_AUTH -> onWritingNoAuth()
        }
    }
}
