package com.privovio.community.style.video.post

import androidx.annotation.ColorRes

/** A video card's look: the colour of its view count. */
data class VideoPostCardStyle(@ColorRes val hintNumberTextSelectColor: Int)
