/*
 * Holds the signed-in user's identity as a Parcelable value, which Builder rebuilds from
 * CommunitySharedPreferences and which converts to MemberApiParam for member API calls.
 */
package com.privovio.community.variable

import android.os.Parcelable
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcel code from the constructor properties.
 */
@Parcelize
data class User(
    val author: Author,
    val appId: Int,
    val guid: String,
    val authToken: String,
) : Parcelable {

    class Builder {
        /**
         * Copies each stored preference straight into the user with no checks.
         */
        fun build(sharedPreferences: CommunitySharedPreferences): User {
            return User(
                author = Author(
                    id = sharedPreferences.authorId,
                    pictureUrl = sharedPreferences.profileUrl,
                    name = sharedPreferences.displayName,
                    relationship = sharedPreferences.userRank
                ),
                appId = sharedPreferences.appId,
                guid = sharedPreferences.guid,
                authToken = sharedPreferences.authToken
            )
        }
    }

    /**
     * Passes only appId, guid and authToken and leaves out author.
     */
    fun toMemberApiParam(): MemberApiParam = MemberApiParam(
        appId = appId,
        guid = guid,
        authToken = authToken
    )
}
