package com.privovio.community.variable

/**
 * The forum page whose top carries the join (authentication) notice; 0 is the forum tab.
 */
data class ForumPageSelect(val pagePosition: Int = 0)
