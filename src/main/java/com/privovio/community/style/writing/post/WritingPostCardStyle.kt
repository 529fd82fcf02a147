package com.privovio.community.style.writing.post

import androidx.annotation.ColorRes

/** An article card's look: the colour of its view count and of the line under it. */
data class WritingPostCardStyle(
    @ColorRes val hintNumberTextSelectColor: Int,
    @ColorRes val splitLineColor: Int
)
