/*
 * Persists the login library's settings and credentials in two preference files. A plain file
 * holds the flags, member PK, notification token, AAID and login types. A file wrapped by
 * SecureAesPreferences holds the account, password, auth token, member GUID, and the guest and
 * display values. One shared instance comes from getInstance; its constructor opens both files,
 * then moves four string keys still found in the plain file into the encrypted one. Plain-file
 * properties go through the typed get/set helpers, encrypted ones call the encrypted
 * SharedPreferences directly, and every setter writes with apply(), so each change is queued
 * rather than committed before returning.
 */
package com.privovio.loginlibrary.util

import android.content.Context
import android.content.SharedPreferences

import com.privovio.crypto.tink.SecureAesPreferences
import com.privovio.loginlibrary.module.variable.loginlibraryenum.LoginType

class LoginLibrarySharedPreferenceManager private constructor(context: Context){

    /**
     * 明文 SharedPreference
     */
    private val plaintextSharedPreference: SharedPreferences

    /**
     * 加密 SharedPreference
     */
    private val cryptoSharedPreference: SharedPreferences

    /**
     * Migration runs last because it reads the plain file and writes the encrypted one, so both
     * must already be assigned.
     */
    init {
        plaintextSharedPreference = context.getSharedPreferences(
            PLAINTEXT_SP,
            Context.MODE_PRIVATE
        )
        cryptoSharedPreference = SecureAesPreferences(
            context,
            CRYPTO_SP
        )
        // This runs on every construction. Once a key has been moved its plain entry is gone, so
        // later runs find nothing and write nothing.
        migratePlaintextToCrypto()
    }

    private fun migratePlaintextToCrypto() {

        // Only these four keys are moved. They must keep the same names in both files, because the
        // encrypted getters read them under those names.
        migrateStringValue(
            USER_ACCOUNT_KEY,
            USER_PASSWORD_KEY,
            AUTH_TOKEN_KEY,
            MEMBER_GUID_KEY,
        )
    }

    private fun migrateStringValue(vararg key: String) {
        key.forEach {
            // A missing key reads as the empty default, so absent and empty values are both
            // skipped and nothing is copied for them.
            val value = plaintextSharedPreference.getString(it, "")!!
            if (value.isNotEmpty()) {
                // The plain entry is removed first, then the value is put into the encrypted file,
                // as two separate edits on different files. Any value already stored under that
                // key in the encrypted file is overwritten by the plain one.
                plaintextSharedPreference.edit().remove(it).apply()
                cryptoSharedPreference.edit().putString(it, value).apply()
            }

        }
    }


    /**
     * is first time use app key
     */
    var isFirstUseApp: Boolean
        get() {
            // An unwritten key reads as true, so a fresh install counts as first use. The two
            // flags below follow the same default.
            return getSharedPreferencesValue(IS_FIRST_USE_APP_KKY, true)
        }
        internal set(value) {
            setSharedPreferencesValue(IS_FIRST_USE_APP_KKY, value)
        }

    /**
     * is last time the first time use app
     */
    var isLastTimeIsFirstUseApp: Boolean
        get() {
            return getSharedPreferencesValue(IS_LAST_TIME_IS_FIRST_USE_APP_KKY, true)
        }
        internal set(value) {
            setSharedPreferencesValue(IS_LAST_TIME_IS_FIRST_USE_APP_KKY, value)
        }

    /**
     * is need remember password or not
     */
    var isNeedRememberPassword: Boolean
        get() {
            return getSharedPreferencesValue(IS_NEED_REMEMBER_PASSWORD_KEY, true)
        }
        internal set(value) {
            setSharedPreferencesValue(IS_NEED_REMEMBER_PASSWORD_KEY, value)
        }

    /**
     * user's password
     */
    var userPassword: String
        get() {
            // Read from the encrypted file only. Returns an empty string when no password was
            // saved.
            return cryptoSharedPreference.getString(USER_PASSWORD_KEY, "")!!
        }
        internal set(value) {
            cryptoSharedPreference.edit().putString(USER_PASSWORD_KEY, value).apply()
        }

    /**
     * user's account
     */
    var userAccount: String
        get() {
            return cryptoSharedPreference.getString(USER_ACCOUNT_KEY, "")!!
        }
        internal set(value) {
            cryptoSharedPreference.edit().putString(USER_ACCOUNT_KEY, value).apply()
        }

    /**
     * notification token
     */
    var notificationToken: String
        get() {
            // Unlike authToken, this token is kept in the plain file.
            return getSharedPreferencesValue(NOTIFICATION_TOKEN_KEY, "")
        }
        internal set(value) {
            setSharedPreferencesValue(NOTIFICATION_TOKEN_KEY, value)
        }

    /**
     * auth token
     */
    var authToken: String
        get() {
            return cryptoSharedPreference.getString(AUTH_TOKEN_KEY, "")!!
        }
        internal set(value) {
            cryptoSharedPreference.edit().putString(AUTH_TOKEN_KEY, value).apply()
        }

    /**
     * member pk
     */
    var memberPk: Int
        get() {
            // -1 means no member; LoginHelper.logOut writes the same -1 back.
            return getSharedPreferencesValue(MEMBER_PK_KEY, -1)
        }
        internal set(value) {
            setSharedPreferencesValue(MEMBER_PK_KEY, value)
        }

    /**
     * member guid
     */
    var memberGuid: String
        get() {
            return cryptoSharedPreference.getString(MEMBER_GUID_KEY, "")!!
        }
        internal set(value) {
            cryptoSharedPreference.edit().putString(MEMBER_GUID_KEY, value).apply()
        }

    /**
     * latest login type
     */
    var latestLoginType: LoginType
        get() {
            // The type is stored by its value field and mapped back through
            // LoginType.getLoginType. An unset key reads as DEFAULT's value.
            return LoginType.getLoginType(
                getSharedPreferencesValue(
                    LATEST_LOGIN_TYPE_KEY,
                    LoginType.DEFAULT.value
                )
            )
        }
        internal set(value) {
            // The stored data follows the constant's value field rather than its name.
            setSharedPreferencesValue(LATEST_LOGIN_TYPE_KEY, value.value)
        }

    /**
     * now login type
     */
    var nowLoginType: LoginType
        get() {
            // Kept separately from latestLoginType; logOut resets both to DEFAULT.
            return LoginType.getLoginType(
                getSharedPreferencesValue(
                    NOW_LOGIN_TYPE_KEY,
                    LoginType.DEFAULT.value
                )
            )
        }
        internal set(value) {
            setSharedPreferencesValue(NOW_LOGIN_TYPE_KEY, value.value)
        }

    /**
     * 是否為首次進入空白登入畫面
     */
    var isFirstInBlankLoginPage: Boolean
        get() {
            // Defaults to true until the flag is first written.
            return getSharedPreferencesValue(IS_FIRST_IN_BLANK_LOGIN_PAGE_KEY,true)
        }
        internal set(value) {
            setSharedPreferencesValue(IS_FIRST_IN_BLANK_LOGIN_PAGE_KEY, value)
        }

    /**
     * AAID
     */
    var aaid: String
        get() {
            // Kept in the plain file, with an empty string when unset.
            return getSharedPreferencesValue(AAID_KEY,"")
        }
        internal set(value) {
            setSharedPreferencesValue(AAID_KEY, value)
        }

    var guestAccount: String
        get() {
            // Guest credentials live in the encrypted file. Neither the migration nor
            // LoginHelper.logOut touches them.
            return cryptoSharedPreference.getString(GUEST_ACCOUNT_KEY, "")!!
        }
        internal set(value) {
            cryptoSharedPreference.edit().putString(GUEST_ACCOUNT_KEY, value).apply()
        }

    var guestPassword: String
        get() {
            return cryptoSharedPreference.getString(GUEST_PASSWORD_KEY, "")!!
        }
        set(value) {
            // This setter, like those of showAccount and showUid, is public, while the setters
            // above are internal.
            cryptoSharedPreference.edit().putString(GUEST_PASSWORD_KEY, value).apply()
        }

    var showAccount: String
        get() {
            // Falls back to a fixed display text, not an empty string, when nothing was saved.
            return cryptoSharedPreference.getString(
                SHOW_ACCOUNT_KEY,
                "未知"
            )!!
        }
        set(value) {
            cryptoSharedPreference.edit().putString(SHOW_ACCOUNT_KEY, value).apply()
        }

    var showUid: String
        get() {
            // Returns an empty string when no UID was saved.
            return cryptoSharedPreference.getString(SHOW_UID_KEY, "")!!
        }
        set(value) {
            cryptoSharedPreference.edit().putString(SHOW_UID_KEY, value).apply()
        }

    /**
     * Only Int, String, Long, Boolean and Float are written, and only to the plain file. A value
     * of any other type matches no branch, so nothing is stored.
     */
    private fun <T> setSharedPreferencesValue(tag: String, para: T) {
        when (para) {
            is Int -> plaintextSharedPreference.edit().putInt(tag, para).apply()
            is String -> plaintextSharedPreference.edit().putString(tag, para).apply()
            is Long -> plaintextSharedPreference.edit().putLong(tag, para).apply()
            is Boolean -> plaintextSharedPreference.edit().putBoolean(tag, para).apply()
            is Float -> plaintextSharedPreference.edit().putFloat(tag, para).apply()
        }
    }

    /**
     * Each read overload is chosen at compile time by the default's type, so a property's default
     * must match the type it was written with. SharedPreferences throws ClassCastException when a
     * key holds a different type.
     */
    private fun getSharedPreferencesValue(tag: String, defaultValue: Int): Int {
        return plaintextSharedPreference.getInt(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Long): Long {
        return plaintextSharedPreference.getLong(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Float): Float {
        return plaintextSharedPreference.getFloat(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: Boolean): Boolean {
        return plaintextSharedPreference.getBoolean(tag, defaultValue)
    }

    private fun getSharedPreferencesValue(tag: String, defaultValue: String): String {
        // The elvis keeps the result non-null even though getString is declared nullable.
        return plaintextSharedPreference.getString(tag, defaultValue) ?: defaultValue
    }

    private fun removeSharedPreferenceValue(tag: String) {
        plaintextSharedPreference.edit().remove(tag).apply()
    }

    companion object {

        /**
         * instance details which use @Volatile modifier
         */
        @Volatile
        private var INSTANCE: LoginLibrarySharedPreferenceManager? = null

        /**
         * 獲取LoginLibrarySharedPreferenceManager實例
         */
        fun getInstance(context: Context): LoginLibrarySharedPreferenceManager {
            // Double-checked locking: once the instance is built, the unsynchronized read of the
            // @Volatile field skips the lock. The second check inside synchronized stops two
            // threads that both saw null from building two instances.
            return INSTANCE ?: synchronized(this) {
                val instance =
                    INSTANCE ?: LoginLibrarySharedPreferenceManager(context.applicationContext)
            INSTANCE = instance
                INSTANCE
            }!!
        }

        /**
         * This is first time use the app
         */
        private const val IS_FIRST_USE_APP_KKY = "loginLibrary_isFirstUseAppKey"

        /**
         * last time is first time use the app
         */
        private const val IS_LAST_TIME_IS_FIRST_USE_APP_KKY =
            "loginLibrary_isLastTimeIsFirstUseAppKey"

        /**
         * is need remember password or not
         */
        private const val IS_NEED_REMEMBER_PASSWORD_KEY = "loginLibrary_isNeedRememberPasswordKey"

        /**
         * user's password
         */
        private const val USER_PASSWORD_KEY = "loginLibrary_user_password"

        /**
         * user's account
         */
        private const val USER_ACCOUNT_KEY = "loginLibrary_user_account"

        /**
         * notification token
         */
        private const val NOTIFICATION_TOKEN_KEY = "loginLibrary_notificationToken"

        /**
         * auth token key
         */
        private const val AUTH_TOKEN_KEY = "loginLibrary_authToken"

        /**
         * member pk
         */
        private const val MEMBER_PK_KEY = "loginLibrary_memberPk"

        /**
         * guid
         */
        private const val MEMBER_GUID_KEY = "loginLibrary_memberGuid"

        /**
         * latest login type
         */
        private const val LATEST_LOGIN_TYPE_KEY = "loginLibrary_latestLoginType"

        /**
         * now login type
         */
        private const val NOW_LOGIN_TYPE_KEY = "loginLibrary_nowLoginType"

        /**
         * 是否為首次進入空白登入畫面
         */
        private const val IS_FIRST_IN_BLANK_LOGIN_PAGE_KEY = "loginLibrary_isFirstInBlankLoginPage"

        /**
         * aaid
         */
        private const val AAID_KEY = "loginLibrary_aaid"

        /**
         * guest account
         */
        private const val GUEST_ACCOUNT_KEY = "loginLibrary_guest_account"

        /**
         * guest password
         */
        private const val GUEST_PASSWORD_KEY = "loginLibrary_guest_password"


        /**
         * 顯示使用者帳號
         */
        private const val SHOW_ACCOUNT_KEY = "loginLibrary_show_account_key"

        /**
         * 顯示cmUid
         */
        private const val SHOW_UID_KEY = "loginLibrary_show_uid_key"

        /**
         * 明文 SharedPreference key
         */
        private const val PLAINTEXT_SP: String = "login_library_sharedPreference_mainKey"

        /**
         * 加密 SharedPreference key
         */
        private const val CRYPTO_SP: String = "login_library_crypto_sharedPreference"

    }

}
