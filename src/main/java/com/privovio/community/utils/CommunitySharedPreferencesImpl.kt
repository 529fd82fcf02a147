/*
 * Backs every settings property with its own key in one SharedPreferences instance that the caller
 * passes in. Each getter reads straight from storage with a fallback default, so this object
 * caches nothing. Each setter opens an editor, writes that one key and calls apply(), which
 * updates memory at once and writes to disk later, so a read right after a write already sees the
 * new value. No property reads or writes another's key, so the properties can be called in any
 * order.
 */
package com.privovio.community.utils

import android.content.SharedPreferences

import com.privovio.community.variable.forum.post.head.Author

import java.util.Calendar
import java.util.Locale

class CommunitySharedPreferencesImpl(private val sharedPreferences: SharedPreferences) :
    CommunitySharedPreferences() {
    /**
     * These key strings are what identifies stored values, so renaming one makes existing data
     * read back as the default.
     */
    private val appIdKey = "community_appId_key_product"
    private val guidKey = "community_guid_key_product"
    private val authTokenKey = "community_authToken_key_product"
    private val stockTagsExpiredTimeKey =
        "community_stockTagsExpiredTime_key_product"
    private val authorIdKey = "community_author_id_key_product"
    private val profileUrlKey = "community_profileUrl_key_product"
    private val displayNameKey = "community_displayName_key_product"
    private val userRankKey = "community_user_rank_key_product"
    private val communityChannelIdKey = "community_channel_id_key_product"
    private val providerAuthorityKey = "community_provider_authority_product"
    private val courseKey = "community_course_product"
    private val stickerExpiredTimeKey = "community_stickerExpiredTimeKey_product"
    private val notesTagsKey = "community_notes_tags_key_product"
    private val isProUserKey = "community_is_pro_user_product"
    override var appId: Int
        get() {
            // Returns 0 when no app id has been stored.
            return sharedPreferences.getInt(appIdKey, 0)
        }
        set(value) {
            sharedPreferences.edit().putInt(appIdKey, value).apply()
        }
    override var guid: String
        get() {
            // The elvis covers the nullable platform return, so a missing guid reads as an empty
            // string and never as null.
            return sharedPreferences.getString(guidKey, "") ?: ""
        }
        set(value) {
            sharedPreferences.edit().putString(guidKey, value).apply()
        }
    override var authToken: String
        get() {
            return sharedPreferences.getString(authTokenKey, "") ?: ""
        }
        set(value) {
            sharedPreferences.edit().putString(authTokenKey, value).apply()
        }

    override var stockTagsExpiredTime: Long
        get() {
            // With nothing stored, the fallback is the current time, so an unset expiry reads as
            // now and not as zero. The Taiwan locale does not change timeInMillis, which is always
            // epoch milliseconds.
            val time = Calendar
                .getInstance(Locale.TAIWAN)
                .timeInMillis
            return sharedPreferences.getLong(stockTagsExpiredTimeKey, time)
        }
        set(value) {
            sharedPreferences.edit().putLong(stockTagsExpiredTimeKey, value).apply()
        }

    override var authorId: Long
        get() {
            return sharedPreferences.getLong(authorIdKey, 0)
        }
        set(value) {
            sharedPreferences.edit().putLong(authorIdKey, value).apply()
        }

    override var profileUrl: String?
        get() {
            // Unlike the other strings, a missing profile URL stays null, and writing null through
            // the setter removes the key.
            return sharedPreferences.getString(profileUrlKey, null)
        }
        set(value) {
            sharedPreferences.edit().putString(profileUrlKey, value).apply()
        }

    override var displayName: String
        get() {
            return sharedPreferences.getString(displayNameKey, "") ?: ""
        }
        set(value) {
            sharedPreferences.edit().putString(displayNameKey, value).apply()
        }

    override var userRank: Author.UserRanking
        get() {
            // valueOf throws IllegalArgumentException if the stored text names no enum constant. A
            // missing key falls back to Normal.
            return Author.UserRanking.valueOf(
                sharedPreferences.getString(userRankKey, Author.UserRanking.Normal.name)
                    ?: Author.UserRanking.Normal.name
            )
        }
        set(value) {
            // Stored by enum name, which is the form the getter parses back.
            sharedPreferences.edit().putString(userRankKey, value.name).apply()
        }

    override var communityChannelId: Long
        get() {
            return sharedPreferences.getLong(communityChannelIdKey, 0L)
        }
        set(value) {
            sharedPreferences.edit().putLong(communityChannelIdKey, value).apply()
        }

    override var providerAuthority: String
        get() {
            return sharedPreferences.getString(providerAuthorityKey, "")
                ?: ""
        }
        set(value) {
            sharedPreferences.edit().putString(providerAuthorityKey, value).apply()
        }

    override var course: String
        get() {
            return sharedPreferences.getString(courseKey, "")
                ?: ""
        }
        set(value) {
            // Inside the apply block, this refers to the Editor, so the inner apply() is
            // Editor.apply() saving the write, not the scope function.
            sharedPreferences.edit()
                .apply {
                    putString(courseKey, value)
                    apply()
                }
        }

    override var stickerExpiredTime: Long
        get() {
            // Defaults to 0 when unset, while stockTagsExpiredTime defaults to the current time.
            return sharedPreferences.getLong(stickerExpiredTimeKey, 0L)
        }
        set(value) {
            sharedPreferences.edit()
                .apply {
                    putLong(stickerExpiredTimeKey, value)
                    apply()
                }
        }

    override var notesTags: List<String>
        get() {
            // Stored as a string set, so order is lost and duplicates collapse. Writing [a, b, a]
            // reads back as two tags in unspecified order.
            return sharedPreferences.getStringSet(notesTagsKey, emptySet())?.toList()
                ?: emptyList()
        }
        set(value) {
            sharedPreferences.edit()
                .apply {
                    putStringSet(notesTagsKey, value.toSet())
                    apply()
                }
        }
    override var isProUser: Boolean
        get() {
            // False until a value has been written.
            return sharedPreferences.getBoolean(isProUserKey, false)
        }
        set(value) {
            sharedPreferences.edit()
                .apply {
                    putBoolean(isProUserKey, value)
                    apply()
                }
        }
}
