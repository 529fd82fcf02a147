package com.privovio.community.style.video

import com.privovio.community.style.video.post.VideoPostCardStyle

/** The video tab's look. */
data class CommunityVideoStyle(val videoPostCardStyle: VideoPostCardStyle)
