package com.privovio.community.variable

import com.privovio.community.page.video.VideoSource
import com.privovio.community.style.main.CommunityMainStyle
import com.privovio.community.variable.forum.post.head.Author

/**
 * Settings the host app passes in to start the community module. Identity fields have no defaults
 * and must be supplied; tab placement, forum page, pro status and video source fall back to
 * defaults when omitted.
 */
data class CommunityUseParam(
    val appId: Int,
    /**
     * 使用者 guid
     * 用來確認使用者是誰
     */
    val guid: String,
    /**
     * 使用者 auth token
     * 用來確認使用者是誰
     */
    val authToken: String,
    /**
     * Use for post info
     */
    val author: Author,
    /**
     * 社群 id
     */
    val communityId: Long,
    /**
     * host app now community provider authority id
     */
    val providerAuthority: String,
    val course: String,
    /**
     * 將社團放到哪個AppBar tab底下
     */
    val tabSelect: CommunityTabSelect = CommunityTabSelect(),
    /**
     * 將認證機制放到哪個頁面的最上面
     */
    val forumPageSelect: ForumPageSelect = ForumPageSelect(),

    val notesTags: List<String>,

    val isProUser: Boolean = false,
    val videoSource: VideoSource = VideoSource.Paid,
    val mainStyle: CommunityMainStyle,
)
