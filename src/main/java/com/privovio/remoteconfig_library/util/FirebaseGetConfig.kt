/*
 * Fetches and activates Firebase Remote Config values, then turns the active values into an
 * AppConfig for a caller's callback. fetchAndActivate checks the network and applies the fetch
 * timeout and interval settings. It then compares the app version stored by
 * SharedPreferencesManager with the caller's version. On a change it records the new version and
 * resets the remote config before going on. checkDefaultOrFetchActivate can first install in-app
 * defaults from a resource id, and then firebaseFetchAndActivate fetches and reports the result.
 * Every step is chained through completion listeners, so each step runs whether the previous task
 * succeeded or failed.
 */
package com.privovio.remoteconfig_library.util

import android.content.Context
import com.privovio.remoteconfig_library.callback.OnFetchAndActivate
import com.privovio.remoteconfig_library.variable.AppConfig
import com.privovio.remoteconfig_library.variable.ConnectionDetector
import com.privovio.remoteconfig_library.variable.GetParam
import com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object FirebaseGetConfig {
    const val REALTIME_WEB_SOCKET_URL = "realtimeWebSocketUrl"
    const val SERVER_PUSH_URL = "serverPushUrl"
    const val SERVER_URL = "serverUrl"

    const val VIP_REALTIME_WEB_SOCKET_URL = "vipRealtimeWebSocketUrl"
    const val VIP_SERVER_PUSH_URL = "vipServerPushUrl"
    const val VIP_SERVER_URL = "vipServerUrl"

    const val STATUS_ANNOUNCEMENT = "statusAnnouncement"
    const val APP_STATUS = "appStatus"

    /**
     * NO_NETWORK is reported before any Firebase call is made. STATUS_ERROR means the active app
     * status maps to no known status. EXCEPTION means the fetch task failed but a config could
     * still be read.
     */
    enum class Error {
        NO_NETWORK,
        EXCEPTION,
        STATUS_ERROR
    }

    @JvmStatic
    fun fetchAndActivate(context: Context, param: GetParam, callback: OnFetchAndActivate) {
        // With no connection, nothing is fetched, and the callback gets NO_NETWORK and whatever
        // config is currently active, which may be null.
        if (!ConnectionDetector(context.applicationContext).isConnectingToInternet()) {
            callback.onFailed(
                Error.NO_NETWORK,
                null,
                getAppConfig()
            )
            return
        }

        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(param.customSetting.fetchTimeoutInSeconds)
            .setMinimumFetchIntervalInSeconds(param.customSetting.minimumFetchIntervalInSeconds)
            .build()
        // The version check runs in a completion listener, so it goes ahead even if applying the
        // settings failed.
        getInstance().setConfigSettingsAsync(configSettings)
            .addOnCompleteListener {
                val sharedPreferencesManager = SharedPreferencesManager(context)
                if (sharedPreferencesManager.appVersion == param.currentVersion) {
                    checkDefaultOrFetchActivate(param.valueDefault, callback)
                } else {
                    // The stored version is updated before the reset, so a later call with the
                    // same version skips it. The reset clears fetched, active and default values,
                    // so values from another app version are not reused.
                    sharedPreferencesManager.appVersion = param.currentVersion
                    getInstance().reset()
                        .addOnCompleteListener {
                            checkDefaultOrFetchActivate(param.valueDefault, callback)
                        }
                }
            }
    }

    private fun checkDefaultOrFetchActivate(valueDefault: Int?,callback: OnFetchAndActivate) {
        // A null resource id means no in-app defaults are installed.
        if (valueDefault == null) {
            firebaseFetchAndActivate(callback)
        } else {
            getInstance().setDefaultsAsync(valueDefault)
                .addOnCompleteListener {
                    firebaseFetchAndActivate(callback)
                }
        }
    }

    private fun firebaseFetchAndActivate(callback: OnFetchAndActivate) {
        getInstance().fetchAndActivate()
            .addOnCompleteListener { task ->
                val appConfig = getAppConfig()
                // The status check wins over the task result, so even a successful fetch is
                // reported as STATUS_ERROR with a null config.
                if (appConfig == null) {
                    callback.onFailed(Error.STATUS_ERROR, task.exception, appConfig)
                } else {
                    if (task.isSuccessful) {
                        callback.onSuccess(appConfig)
                    } else {
                        callback.onFailed(Error.EXCEPTION, task.exception, appConfig)
                    }
                }
            }
    }

    @JvmStatic
    fun getAppConfig(): AppConfig? {
        // getLong gives 0 for a key with no value, so an unset status is looked up as fromInt(0).
        val appStatus = getInstance().getLong(APP_STATUS).toInt()
        return when (val status = AppConfig.Status.fromInt(appStatus)) {
            // A status code that fromInt does not recognise yields null instead of a config.
            null -> null
            else -> {
                AppConfig(
                    status,
                    getInstance().getString(STATUS_ANNOUNCEMENT),
                    getInstance().getString(SERVER_URL),
                    getInstance().getString(SERVER_PUSH_URL),
                    getInstance().getString(REALTIME_WEB_SOCKET_URL),
                    getInstance().getString(VIP_SERVER_URL),
                    getInstance().getString(VIP_SERVER_PUSH_URL),
                    getInstance().getString(VIP_REALTIME_WEB_SOCKET_URL)
                )
            }
        }
    }
}
