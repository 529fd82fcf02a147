/*
 * Copies every field of the host's CommunityUseParam into CommunitySharedPreferences. From there,
 * the other view models build their member parameters and read the channel and the course. It then
 * derives the list of visible tabs from the tab flags.
 */
package com.privovio.community.page.main

import androidx.lifecycle.ViewModel
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.variable.CommunityUseParam
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * Keeps what the host hands in, where the community's pages read it, and tells which tabs show.
 */
class CommunityMainViewModel : ViewModel(), KoinComponent {
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    enum class Tab { Writing, Video, LiveStream, Course, Forum }

    /** Stores [param] and answers the tabs it asks for, in order. */
    fun setUp(param: CommunityUseParam): List<Tab> {
        with(sharedPreferences) {
            appId = param.appId
            guid = param.guid
            authToken = param.authToken
            authorId = param.author.id
            profileUrl = param.author.pictureUrl
            displayName = param.author.name
            userRank = param.author.relationship
            communityChannelId = param.communityId
            providerAuthority = param.providerAuthority
            course = param.course
            notesTags = param.notesTags
            isProUser = param.isProUser
        }
        val select = param.tabSelect
        // Writing and Video always show; live stream, course and forum appear only when their flag
        // is set, and always in this order. For example, with only forumShow set the tabs are
        // Writing, Video, Forum, so position 2 is Forum.
        return listOfNotNull(
            Tab.Writing,
            Tab.Video,
            Tab.LiveStream.takeIf { select.liveStreamShow },
            Tab.Course.takeIf { select.courseShow },
            Tab.Forum.takeIf { select.forumShow }
        )
    }
}
