/*
 * Clears community data on logout by wiping every database table and resetting the stored user
 * fields to logged-out defaults. It reads the global Koin context, so Koin must be started before
 * this is called.
 */
package com.privovio.community.di

import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.forum.post.head.Author
import org.koin.core.context.KoinContextHandler

fun logoutCommunityData() {
    val scope = KoinContextHandler.get()
    scope.get<CommunityDatabase>().clearAllTables()

    scope.get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME).apply {
        this.userRank = Author.UserRanking.Normal
        this.isProUser = false
        this.guid = ""
        this.authToken = ""
        // The author id goes to -1 and both expiry times go back to 0.
        this.authorId = -1
        this.profileUrl = null
        this.displayName = ""
        this.stockTagsExpiredTime = 0
        this.stickerExpiredTime = 0
    }
}
