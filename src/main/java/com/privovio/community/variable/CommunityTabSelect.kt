package com.privovio.community.variable

/**
 * Which tabs the community page shows, and which one it opens on. The writing and video tabs are
 * always shown; [selectedPosition] counts among the shown tabs.
 */
data class CommunityTabSelect(
    val liveStreamShow: Boolean = true,
    val courseShow: Boolean = true,
    val forumShow: Boolean = true,
    val questionShow: Boolean = true,
    val selectedPosition: Int = 0
)
