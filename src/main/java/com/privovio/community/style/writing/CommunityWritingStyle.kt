package com.privovio.community.style.writing

import com.privovio.community.style.writing.post.WritingPostCardStyle

/** The writing tab's look. */
data class CommunityWritingStyle(val writingPostCardStyle: WritingPostCardStyle)
