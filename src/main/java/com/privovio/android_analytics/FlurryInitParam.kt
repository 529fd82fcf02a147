package com.privovio.android_analytics

import androidx.annotation.StringRes

/**
 * The settings AnalyticAdapter.init hands to Flurry's builder; the API key is a string resource.
 */
data class FlurryInitParam(
    @StringRes val flurryApiKey: Int,
    val isWithLogEnabled: Boolean = false,
    val withLogLevel: Int = android.util.Log.WARN,
    val withContinueSessionMillis: Long = 10_000L,
    val isWithCaptureUncaughtExceptions: Boolean = true
)

/**
 * Logs [event] through [AnalyticAdapter].
 */
fun logEvent(event: Event) = AnalyticAdapter.logEvent(event)
