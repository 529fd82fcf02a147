/*
 * Hands a prebuilt work request to the WorkManager instance for the given context, which then runs
 * it in the background.
 */
package com.privovio.notify_library.util

import android.content.Context
import androidx.work.WorkManager
import androidx.work.WorkRequest

class WorkerUtil {
    companion object {
        @JvmStatic
        internal fun enqueueRequest(context: Context, request: WorkRequest) {
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
