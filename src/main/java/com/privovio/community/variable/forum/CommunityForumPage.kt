package com.privovio.community.variable.forum

import com.privovio.community.variable.forum.post.ForumPost

/**
 * The forum feed as shown: its posts, newest first.
 */
data class CommunityForumPage(val posts: List<ForumPost>)
