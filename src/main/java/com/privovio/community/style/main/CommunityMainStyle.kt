package com.privovio.community.style.main

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.privovio.community.style.video.CommunityVideoStyle
import com.privovio.community.style.writing.CommunityWritingStyle

/**
 * The host app's look of the community page: title, its back icon, banner and the tabs' styles.
 */
data class CommunityMainStyle(
    @StringRes val titleResourceId: Int,
    @DrawableRes val titleContentColorResourceId: Int,
    @DrawableRes val bannerDrawableId: Int,
    val writingTabColorStyle: CommunityWritingStyle,
    val videoTabColorStyle: CommunityVideoStyle
)
