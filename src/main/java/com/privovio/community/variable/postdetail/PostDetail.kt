package com.privovio.community.variable.postdetail

import com.privovio.community.variable.forum.post.ForumPost

/**
 * A post with its replies, oldest reply first.
 */
data class PostDetail(val post: ForumPost, val replies: List<Reply>)
