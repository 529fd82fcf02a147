/*
 * Declares the community module's stored settings as read-write properties. They cover the session
 * token and identifiers, the author profile and rank, cache expiry times, the chosen course, note
 * tags and the pro flag, and an implementation supplies the storage behind them.
 */
package com.privovio.community.utils

import com.privovio.community.variable.forum.post.head.Author

abstract class CommunitySharedPreferences {
    abstract var authToken: String
    abstract var guid: String
    abstract var appId: Int
    abstract var stockTagsExpiredTime: Long
    abstract var authorId: Long
    abstract var profileUrl: String?
    abstract var displayName: String
    /**
     * Typed as the enum, so an implementation must turn the rank into storage form and back.
     */
    abstract var userRank: Author.UserRanking
    abstract var communityChannelId: Long

    /**
     * Provider 的 authority
     */
    abstract var providerAuthority: String

    /**
     * 已選擇的課程id
     */
    abstract var course: String

    /**
     * 貼圖偏好設定
     */
    abstract var stickerExpiredTime: Long

    /**
     * 筆記標籤
     */
    abstract var notesTags: List<String>

    /**
     * 是否存在權限組
     */
    abstract var isProUser: Boolean
}
