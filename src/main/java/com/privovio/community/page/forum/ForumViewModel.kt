/*
 * Each action launches in viewModelScope and calls ForumRepository with member parameters built
 * from shared preferences. Every action except reporting passes show as its callback, so any
 * result replaces page or posts an error. Reporting differs: impeachPost returns its result
 * directly, and a success is sent once through impeached. page holds the latest feed, while error
 * and impeached are one-shot events.
 */
package com.privovio.community.page.forum

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.backend2.ocean.service.api.variable.ArticleNeedInfo
import com.privovio.community.di.COMMUNITY_FORUM_REPOSITORY
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.model.forum.ForumRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.CommunityForumPage
import com.privovio.community.variable.forum.ImpeachReason
import com.privovio.community.variable.forum.post.ForumPost
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The forum of the community channel: its feed, and liking, bookmarking, reporting and deleting
 * a post.
 */
class ForumViewModel : ViewModel(), KoinComponent {
    private val repository: ForumRepository = get(COMMUNITY_FORUM_REPOSITORY)
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    private val _page = MutableLiveData<CommunityForumPage>()
    val page: LiveData<CommunityForumPage> = _page

    private val _error = eventMutableLiveDataOf<Throwable>()
    val error: Event<Throwable> = _error

    private val _impeached = eventMutableLiveDataOf<ForumPost>()
    val impeached: Event<ForumPost> = _impeached

    /**
     * A getter, so the member parameters are rebuilt from preferences on every call and follow
     * whatever setUp stored last.
     */
    private val apiParam get() = User.Builder().build(sharedPreferences).toMemberApiParam()

    /**
     * The repository may call back off the main thread. Launching again in viewModelScope, which
     * runs on the main dispatcher, makes setting value allowed there.
     */
    private val show: suspend (Result<CommunityForumPage>) -> Unit = { result ->
        viewModelScope.launch { result.onSuccess { _page.value = it }.onFailure { _error.value = it } }
    }

    /** The newest posts; after [baseArticleId], the older ones. */
    fun fetchPage(baseArticleId: Long = 0L) {
        viewModelScope.launch {
            val channelId = sharedPreferences.communityChannelId
            // A base id of 0 asks for the first page; any other id asks for the posts after it.
            // For example, fetchPage(1200) requests up to 20 posts following article 1200.
            if (baseArticleId == 0L) {
                repository.getForumPage(apiParam, channelId, 0L, FETCH_COUNT, NEED_INFO, show)
            } else {
                repository.getOldForumPosts(apiParam, channelId, baseArticleId, FETCH_COUNT, NEED_INFO, show)
            }
        }
    }

    fun likePost(post: ForumPost) {
        viewModelScope.launch { repository.likePost(apiParam, post, show) }
    }

    fun bookmarkPost(post: ForumPost) {
        // Sends the opposite of the post's current bookmark state, so each call toggles it.
        viewModelScope.launch { repository.updateBookmarkPost(apiParam, post.id, !post.isBookmarked, show) }
    }

    fun deletePost(post: ForumPost) {
        viewModelScope.launch { repository.deletePost(apiParam, post.id, show) }
    }

    fun impeach(post: ForumPost, reason: ImpeachReason) {
        viewModelScope.launch {
            repository.impeachPost(apiParam, post.id, reason)
                .onSuccess { _impeached.value = post }
                .onFailure { _error.value = it }
        }
    }

    companion object {
        private const val FETCH_COUNT = 20
        /**
         * Passed unchanged to both feed requests.
         */
        private val NEED_INFO = ArticleNeedInfo(0)
    }
}
