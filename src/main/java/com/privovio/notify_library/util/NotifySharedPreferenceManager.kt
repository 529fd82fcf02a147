/*
 * Wraps one SharedPreferences file behind a lazily created singleton so the library can persist
 * its notification token. The first getInstance call opens the file, named by a string resource,
 * in private mode and stores it in a companion field that every accessor reads. Later calls reuse
 * that file and ignore their context. The generic setter picks a typed put by the value's runtime
 * type, and the overloaded getters are chosen by the type of the default value.
 */
package com.privovio.notify_library.util

import android.content.Context
import android.content.SharedPreferences
import com.privovio.notify_library.R

class NotifySharedPreferenceManager private constructor() {
    companion object {
        private val instance: NotifySharedPreferenceManager by lazy { NotifySharedPreferenceManager() }
        private lateinit var sharedPreferencesInstance: SharedPreferences
        @JvmStatic
        fun getInstance(context: Context): NotifySharedPreferenceManager {
        // The file is opened here, before the instance is returned, so no caller can reach the
        // accessors while the lateinit field is still unset.
        if (!::sharedPreferencesInstance.isInitialized) {
                sharedPreferencesInstance = context.applicationContext.getSharedPreferences(
                        context.getString(R.string.notify_library_sharedPreference_mainKey),
                        Context.MODE_PRIVATE
                )
            }

            return instance
        }
    }
    /**
     * 設定SharedPreference相對應的 value
     * 支援 Int, String, Boolean, Long, Float
     * @param para: 輸入的參數 value
     */
    private fun <Type> setSharedPreferencesValue(tag: String, para: Type) {
        // A value of any other type matches no branch and is silently not stored. apply writes to
        // disk asynchronously.
        when (para) {
            is Int -> sharedPreferencesInstance.edit().putInt(tag, para).apply()
            is String -> sharedPreferencesInstance.edit().putString(tag, para).apply()
            is Long -> sharedPreferencesInstance.edit().putLong(tag, para).apply()
            is Boolean -> sharedPreferencesInstance.edit().putBoolean(tag, para).apply()
            is Float -> sharedPreferencesInstance.edit().putFloat(tag, para).apply()
        }
    }

    /**
     * 取得SharedPreference相對應的 value
     * 支援 Int, String, Boolean, Long, Float
     * @return value
     */
    /*ktlint-disable*/
    private fun getSharedPreferencesValue(tag: String, defaultValue: Int): Int =
            sharedPreferencesInstance.getInt(tag, defaultValue)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Long): Long =
            sharedPreferencesInstance.getLong(tag, defaultValue)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Float): Float =
            sharedPreferencesInstance.getFloat(tag, defaultValue)

    private fun getSharedPreferencesValue(tag: String, defaultValue: Boolean): Boolean =
            sharedPreferencesInstance.getBoolean(tag, defaultValue)

    /**
     * getString may yield null, so the default is used in that case as well.
     */
    private fun getSharedPreferencesValue(tag: String, defaultValue: String): String =
            sharedPreferencesInstance.getString(tag, defaultValue) ?: defaultValue
    /*ktlint-enable*/

    /**
     * 解除目前存在的 SharedPreference value
     */
    private fun removeSharedPreferenceValue(tag: String) {
        sharedPreferencesInstance.edit().remove(tag).apply()
    }

    private val notificationTokenKey = "notify_Library_notificationToken"
    /**
     * Reads return an empty string when no token has been saved.
     */
    internal var notificationToken: String
        get() = getSharedPreferencesValue(notificationTokenKey, "")
        set(value) = setSharedPreferencesValue(notificationTokenKey, value)
}
