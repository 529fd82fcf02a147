/*
 * Keeps a member profile in memory through MemberProfileManager and mirrors it to
 * SharedPreferences under fixed keys. On construction the stored values are read and handed to the
 * manager, so data reflects the last saved profile before any network call. The update method
 * dispatches on the sealed Update variants. MemberProfile and AccountInfo configure the
 * ServiceSetting singleton, then fetch from the service and save on success. Login passes a member
 * key to the manager and saves at once, and FromLocal reloads from storage without writing.
 * saveMemberProfile and getMemberProfile must use the same key set, so a new field needs a key, a
 * put and a get.
 */
package com.privovio.loginlibrary.util

import android.content.Context
import android.content.SharedPreferences

import com.privovio.loginlibrary.module.manager.MemberProfileManager
import com.privovio.loginlibrary.module.service.base.ServiceManager
import com.privovio.loginlibrary.module.service.setting.ServiceSetting
import com.privovio.loginlibrary.module.variable.MemberProfileData
import com.privovio.loginlibrary.module.variable.loginlibraryenum.ApiAction
import com.privovio.loginlibrary.module.variable.loginlibraryenum.EventCode

/**
 * 對[MemberProfileData] 的本地管理者
 */
class MemberProfileCache(
    private val sharedPreferences: SharedPreferences,
    private val manager: MemberProfileManager = MemberProfileManager()
) {
    /**
     * These key strings are the on-disk format and must stay exactly as written; changing one
     * leaves earlier saved values unreachable, and they read back as the defaults in
     * getMemberProfile.
     */
    companion object {
        private const val MEMBER_PK_KEY = "login_library_member_profile_member_pk_key"
        private const val NICKNAME_KEY = "login_library_member_profile_nick_name_key"
        private const val HEAD_IMAGE_PATH_KEY = "login_library_member_profile_head_image_path_key"
        private const val HAS_BINDING_LOGIN_EMAIL_KEY =
            "login_library_member_profile_has_binding_login_email_key"
        private const val LOGIN_EMAIL_KEY =
            "login_library_member_profile_login_email_key"
        private const val HAS_UNVERIFIED_CONTACT_EMAIL_KEY =
            "login_library_member_profile_has_unverified_contact_email_key"
        private const val CONSTACT_EMAIL_KEY =
            "login_library_member_profile_constact_email_key"
        private const val HAS_BIND_FB_KEY =
            "login_library_member_profile_has_bind_fb_key"
        private const val FB_URL_KEY =
            "login_library_member_profile_fb_url_key"
        private const val FB_EMAIL_KEY =
            "login_library_member_profile_fb_email_key"
        private const val IS_USE_FB_IMAGE_KEY =
            "login_library_member_profile_is_use_fb_image_key"
        private const val FB_IMAGE_PATH_KEY =
            "login_library_member_profile_fb_image_path_key"
        private const val HAS_BINDING_CELLPHONE_KEY =
            "login_library_member_profile_has_binding_cellphone_key"
        private const val CELLPHONE_KEY =
            "login_library_member_profile_cellphone_key"
        private const val REGISTER_TIME_KEY =
            "login_library_member_profile_register_time_key"
        private const val CHANNEL_ID_KEY =
            "login_library_member_profile_channelId_key"
        private const val CHANNEL_IMAGE_PATH_KEY =
            "login_library_member_profile_channelImagePath_key"

        /**
         * Used as the default for most string reads, so an absent key yields an empty string
         * rather than null.
         */
        private const val EMPTY_STRING = ""
    }

    /**
     * Runs before data can be read, loading whatever was last saved; on a first run every field
     * comes back as its default: memberPk -1, channelId -1L, most strings empty, and fbEmail and
     * channelImagePath null.
     */
    init {
        val cache = getMemberProfile(
            sharedPreferences
        )
        manager.updateFromSharedPreferences(cache)
    }

    /**
     * The data cached in memory
     */
    val data: MemberProfileData
        get() = manager.memberProfileData

    /**
     * Exhaustive over the sealed Update class; a new subclass will not compile until it gets a
     * branch here.
     */
    fun update(update: Update) {
        when (update) {
            is Update.MemberProfile -> {
                // These values replace what the shared ServiceSetting singleton held before the
                // fetch is issued, and they stay set after this call returns.
                ServiceSetting.getInstance().apply {
                    setServerUrl(update.serverUrl)
                    setAppId(update.appId)
                    setGuid(update.guid)
                    setAuthToken(update.authToken)
                }
                // The profile is written to storage only inside the success callback, after the
                // manager has updated memberProfileData; on failure only errorCallback runs, so
                // storage keeps the previous profile.
                manager.getMemberProfileFromService(
                    context = update.context,
                    serviceManager = update.serviceManager,
                    callback = {
                        saveMemberProfile(
                            sharedPreferences,
                            manager.memberProfileData
                        )
                        update.callback?.invoke()
                    },
                    errorCallback = update.errorCallback
                )
            }
            is Update.AccountInfo -> {
                ServiceSetting.getInstance().apply {
                    setServerUrl(update.serverUrl)
                    setAppId(update.appId)
                    setGuid(update.guid)
                    setAuthToken(update.authToken)
                }
                // Same flow as the profile fetch, but the caller's callback also receives the
                // AccountInfo result, and only after the save has been queued.
                manager.getCellPhoneAccountInfo(
                    context = update.context,
                    serviceManager = update.serviceManager,
                    callback = {
                        saveMemberProfile(
                            sharedPreferences,
                            manager.memberProfileData
                        )
                        update.callback?.invoke(it)
                    },
                    errorCallback = update.errorCallback
                )
            }
            is Update.Login -> {
                // No network call is made here; the manager's data after updateByLogin is saved
                // immediately, so a later FromLocal or a new instance sees the new member key.
                manager.updateByLogin(update.memberPk)
                saveMemberProfile(
                    sharedPreferences,
                    manager.memberProfileData
                )
            }
            // Overwrites the in-memory profile with the stored one; this is the only branch that
            // reads storage rather than writing it.
            Update.FromLocal -> {
                manager.updateFromSharedPreferences(getMemberProfile(
                    sharedPreferences
                ))
            }
        }
    }

    private fun saveMemberProfile(
        sharedPreferences: SharedPreferences,
        memberProfileData: MemberProfileData
    ) {
        // The inner apply is Kotlin's scope function on the editor; the trailing apply() is
        // SharedPreferences.Editor.apply, which updates the in-memory preferences at once and
        // writes to disk in the background. All values go through one editor, so they are
        // committed together.
        sharedPreferences.edit()
            .apply {
                putInt(MEMBER_PK_KEY, memberProfileData.memberPk)
                putString(NICKNAME_KEY, memberProfileData.nickName)
                putString(HEAD_IMAGE_PATH_KEY, memberProfileData.headImagePath)
                putBoolean(
                    HAS_BINDING_LOGIN_EMAIL_KEY,
                    memberProfileData.hasBindingLoginEmail
                )
                putString(
                    LOGIN_EMAIL_KEY,
                    memberProfileData.loginEmail
                )
                putBoolean(
                    HAS_UNVERIFIED_CONTACT_EMAIL_KEY,
                    memberProfileData.hasUnverifiedContactEmail
                )
                putString(
                    CONSTACT_EMAIL_KEY,
                    memberProfileData.contactEmail
                )
                putBoolean(HAS_BIND_FB_KEY, memberProfileData.hasBindFb)
                putString(FB_URL_KEY, memberProfileData.fbUrl)
                putString(FB_EMAIL_KEY, memberProfileData.fbEmail)
                putBoolean(IS_USE_FB_IMAGE_KEY, memberProfileData.isUseFbImage)
                putString(FB_IMAGE_PATH_KEY, memberProfileData.fbImagePath)
                putBoolean(
                    HAS_BINDING_CELLPHONE_KEY,
                    memberProfileData.hasBindingCellphone
                )
                putString(
                    CELLPHONE_KEY,
                    memberProfileData.cellphone
                )
                putString(
                    REGISTER_TIME_KEY,
                    memberProfileData.registerTime
                )
                putLong(
                    CHANNEL_ID_KEY,
                    memberProfileData.channelId
                )
                putString(
                    CHANNEL_IMAGE_PATH_KEY,
                    memberProfileData.channelImagePath
                )
            }.apply()
    }

    private fun getMemberProfile(
        sharedPreferences: SharedPreferences
    ): MemberProfileData {
        // -1 stands for no saved member; Login and service updates replace it once they save.
        val memberPk = sharedPreferences.getInt(
            MEMBER_PK_KEY,
            -1
        )

        val nickname = sharedPreferences.getString(
            NICKNAME_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        val headImagePath = sharedPreferences.getString(
            HEAD_IMAGE_PATH_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        val hasBindingLoginEmail = sharedPreferences.getBoolean(
            HAS_BINDING_LOGIN_EMAIL_KEY,
            false
        )

        val loginEmail = sharedPreferences.getString(
            LOGIN_EMAIL_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        val hasUnverifiedContactEmail = sharedPreferences.getBoolean(
            HAS_UNVERIFIED_CONTACT_EMAIL_KEY,
            false
        )

        val contactEmail = sharedPreferences.getString(
            CONSTACT_EMAIL_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        val hasBindFb = sharedPreferences.getBoolean(
            HAS_BIND_FB_KEY,
            false
        )

        val fbUrl = sharedPreferences.getString(
            FB_URL_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        // Unlike the other strings, fbEmail has a null default and no fallback, so it stays null
        // when nothing was saved.
        val fbEmail = sharedPreferences.getString(
            FB_EMAIL_KEY,
            null
        )

        val isUseFbImage = sharedPreferences.getBoolean(
            IS_USE_FB_IMAGE_KEY,
            false
        )

        val fbImagePath = sharedPreferences.getString(
            FB_IMAGE_PATH_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        val hasBindingCellphone = sharedPreferences.getBoolean(
            HAS_BINDING_CELLPHONE_KEY,
            false
        )

        val cellphone = sharedPreferences.getString(
            CELLPHONE_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        val registerTime = sharedPreferences.getString(
            REGISTER_TIME_KEY,
            EMPTY_STRING
        ) ?: EMPTY_STRING

        // Read as a Long to match the putLong in saveMemberProfile; reading this key with another
        // getter would not return the stored value.
        val channelId = sharedPreferences.getLong(
            CHANNEL_ID_KEY,
            -1L
        )

        // Also left nullable: null when never saved.
        val channelImagePath = sharedPreferences.getString(
            CHANNEL_IMAGE_PATH_KEY,
            null
        )

        // Arguments are positional, so this order must match the MemberProfileData constructor
        // exactly; swapping two same-typed neighbours, such as the adjacent strings, would still
        // compile but would assign the wrong fields.
        return MemberProfileData(
            memberPk,
            nickname,
            headImagePath,
            hasBindingLoginEmail,
            loginEmail,
            hasUnverifiedContactEmail,
            contactEmail,
            hasBindFb,
            fbUrl,
            fbEmail,
            isUseFbImage,
            fbImagePath,
            hasBindingCellphone,
            cellphone,
            registerTime,
            channelId,
            channelImagePath
        )
    }

    /**
     * Each subclass names one way to refresh the cached profile; callbacks default to null, so
     * callers may pass none.
     */
    sealed class Update {
        /**
         * Carries everything a service fetch needs; the four connection values are copied into
         * ServiceSetting before the request starts.
         */
        data class MemberProfile(
            val context: Context,
            val serviceManager: ServiceManager,
            val serverUrl: String,
            val appId: Int,
            val guid: String,
            val authToken: String,
            val callback: (() -> Unit)? = null,
            val errorCallback: ((EventCode, ApiAction) -> Unit)? = null
        ): Update()

        /**
         * Same connection values as MemberProfile; its callback is typed to receive the fetched
         * account info.
         */
        data class AccountInfo(
            val context: Context,
            val serviceManager: ServiceManager,
            val serverUrl: String,
            val appId: Int,
            val guid: String,
            val authToken: String,
            val callback: ((com.privovio.backend2.cellphone.service.api.getaccountinfo.AccountInfo) -> Unit)? = null,
            val errorCallback: ((EventCode, ApiAction) -> Unit)? = null
        ): Update()

        /**
         * Needs only the member key because it updates locally and saves without a network call.
         */
        data class Login(val memberPk: Int) : Update()

        /**
         * A singleton object carrying no data, which is why update matches it directly instead of
         * with is.
         */
        object FromLocal : Update()
    }
}
