package com.privovio.community.variable.newpost

import com.privovio.community.variable.forum.post.head.StockTag
import com.privovio.community.variable.forum.post.message.Image

/**
 * A new post: text, images, tagged stocks, and the club it is also posted to.
 */
data class NewPostNormal(
    val content: String,
    val images: List<Image>? = null,
    val mentionTags: List<StockTag>? = null,
    val clubChannelId: Long? = null,
    val isUseClubToPost: Boolean = false
)
