/*
 * Holds remote config fetch settings in seconds, defaulting to a 900-second (15 * 60) minimum
 * interval and a 5-second timeout.
 */
package com.privovio.remoteconfig_library.variable

class CustomRemoteConfigSetting(
    val minimumFetchIntervalInSeconds: Long = FIFTEEN_MINUTES,
    val fetchTimeoutInSeconds: Long = FETCH_TIME_OUT_SECONDS
)

/**
 * [FirebaseRemoteConfigSettings.fetchTimeoutInSeconds]請求超時時間
 */
private const val FETCH_TIME_OUT_SECONDS = 5L

/**
 * [FirebaseRemoteConfigSettings.minimumFetchIntervalInSeconds]抓取間隔時間
 */
private const val FIFTEEN_MINUTES: Long = 15 * 60
