/*
 * Reads the course once, when the view model is created, from the preferences that
 * CommunityMainViewModel.setUp writes. Because it is a val, a later setUp doesn't change it for
 * this instance.
 */
package com.privovio.community.page.course

import androidx.lifecycle.ViewModel
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.utils.CommunitySharedPreferences
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The course page: the course the host chose.
 */
class CourseViewModel : ViewModel(), KoinComponent {
    val courseUrl: String = get<CommunitySharedPreferences>(COMMUNITY_SHARED_PREFERENCES_NAME).course
}
