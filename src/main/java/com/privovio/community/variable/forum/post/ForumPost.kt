package com.privovio.community.variable.forum.post

import android.os.Parcelable
import com.privovio.community.variable.forum.post.head.Author
import kotlinx.android.parcel.Parcelize

/**
 * One forum post; [isExpanded] tells whether its whole text is shown.
 */
@Parcelize
data class ForumPost(
    val id: Long,
    val author: Author,
    val content: String,
    val createTime: Long,
    val likeCount: Int,
    val replyCount: Int,
    val isLiked: Boolean,
    val isBookmarked: Boolean,
    val isExpanded: Boolean = false
) : Parcelable
