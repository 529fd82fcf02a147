/*
 * Wraps a private SharedPreferences file that keeps the app version last seen by the remote config
 * flow. The typed getters fall back to a given default. A generic setter dispatches on the runtime
 * type of the value. Only appVersion is exposed, and it is built on these helpers.
 */
package com.privovio.remoteconfig_library.util

import android.content.Context

class SharedPreferencesManager(context: Context) {
    private val sharedPreferencesInstance =
        context.getSharedPreferences(sharedPreferencesKey, Context.MODE_PRIVATE)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Int): Int {
        return sharedPreferencesInstance.getInt(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Long): Long {
        return sharedPreferencesInstance.getLong(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Float): Float {
        return sharedPreferencesInstance.getFloat(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Boolean): Boolean {
        return sharedPreferencesInstance.getBoolean(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: String): String {
        // A null from getString is replaced by the default, so callers always get a non-null
        // String.
        return sharedPreferencesInstance.getString(tag, defaultValue) ?: defaultValue
    }

    /**
     * A value of any type other than the five handled here is ignored without error. apply makes
     * the value visible to reads at once but writes it to disk asynchronously.
     */
    private fun <Type> setSharedPreferencesValue(tag: String, para: Type) {
        when (para) {
            is Int -> sharedPreferencesInstance.edit().putInt(tag, para).apply()

            is String -> sharedPreferencesInstance.edit().putString(tag, para).apply()

            is Long -> sharedPreferencesInstance.edit().putLong(tag, para).apply()

            is Boolean -> sharedPreferencesInstance.edit().putBoolean(tag, para).apply()

            is Float -> sharedPreferencesInstance.edit().putFloat(tag, para).apply()
        }
    }

    private fun removeSharedPreferenceValue(tag: String) {
        sharedPreferencesInstance.edit().remove(tag).apply()
    }

    /**
     * Reads 0 when no version has been stored, so the first run with any nonzero version counts as
     * a change and triggers a reset.
     */
    var appVersion: Int
        get() = getSharedPreferencesValue(appVersionKey,0)
        set(appVersion) = setSharedPreferencesValue(appVersionKey, appVersion)

    companion object {
        private const val sharedPreferencesKey = "RemoteConfig_library_main_key"
        private const val appVersionKey = "loginSample_userAccount"
    }
}
