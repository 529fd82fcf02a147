/*
 * Carries notification click data through an Intent. addSnExtraValue copies a notification's sn,
 * target types, title, message and an app id into extras while the Intent is built.
 * dealSnExtraValue later reads them back from the delivered Intent and passes them, with the
 * server URL and the stored notification token, to AddClickCountWorker.enqueueNewRequest. Both
 * methods rely on the same private keys, so a key or extra type changed on one side must change on
 * the other.
 */
package com.privovio.notify_library.util

import android.content.Context
import android.content.Intent
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.notify_library.worker.AddClickCountWorker

class NotificationClickCountUtil {
    companion object {
        private const val ARG_SN = "notify_library_sn_key"
        private const val ARG_APP_ID = "notify_library_app_id_key"
        private const val ARG_TARGET_TYPE = "notify_library_targetType_key"
        private const val ARG_COMMON_TARGET_TYPE = "notify_library_commonTargetType"
        private const val ARG_TITLE = "notify_library_title_key"
        private const val ARG_CONTENT = "notify_library_content_key"

        @JvmStatic
        fun addSnExtraValue(intent: Intent, notification: CommonNotification, appId: Int) {
            intent.putExtra(ARG_SN, notification.getSn())
            intent.putExtra(ARG_TARGET_TYPE, notification.getTargetType())
            intent.putExtra(ARG_COMMON_TARGET_TYPE, notification.getCommonTargetType())
            intent.putExtra(ARG_TITLE, notification.getTitle())
            intent.putExtra(ARG_CONTENT, notification.getMessage())
            intent.putExtra(ARG_APP_ID, appId)
        }

        @JvmStatic
        fun dealSnExtraValue(context: Context, serverUrl: String, targetIntent: Intent) {
            // A missing sn comes back as -1, and the check below then returns before anything is
            // queued. Other missing ints fall back to 0 and missing strings to an empty string.
            val snValue = targetIntent.getIntExtra(ARG_SN, -1)
            val appId = targetIntent.getIntExtra(ARG_APP_ID, 0)
            val targetType = targetIntent.getIntExtra(ARG_TARGET_TYPE, 0)
            val commonTargetType = targetIntent.getIntExtra(ARG_COMMON_TARGET_TYPE, 0)
            val title = targetIntent.getStringExtra(ARG_TITLE) ?: ""
            val comment = targetIntent.getStringExtra(ARG_CONTENT) ?: ""
            if (snValue == -1) return

            // The application context is used for both the worker call and the preference lookup,
            // so the caller's own context is not handed on.
            AddClickCountWorker.enqueueNewRequest(
                context.applicationContext,
                serverUrl,
                snValue,
                NotifySharedPreferenceManager.getInstance(context.applicationContext).notificationToken,
                appId,
                targetType,
                commonTargetType,
                title,
                comment
            )
        }
    }
}
