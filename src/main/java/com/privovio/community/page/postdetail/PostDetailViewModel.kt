/*
 * Keeps one post's detail for its page. Fetching, replying and liking all go to the repository
 * with the same show callback, which publishes either the new detail or a one-shot error. Replying
 * and liking the post need a loaded detail, so fetchDetail must run first.
 */
package com.privovio.community.page.postdetail

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.di.COMMUNITY_POST_DETAIL_REPOSITORY
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.model.postdetail.PostDetailRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.forum.post.ForumPost
import com.privovio.community.variable.postdetail.PostDetail
import com.privovio.community.variable.postdetail.Reply
import java.util.Calendar
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * A post with its replies: replying, and liking the post or a reply.
 */
class PostDetailViewModel : ViewModel(), KoinComponent {
    private val repository: PostDetailRepository = get(COMMUNITY_POST_DETAIL_REPOSITORY)
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    private val _detail = MutableLiveData<PostDetail>()
    val detail: LiveData<PostDetail> = _detail

    private val _error = eventMutableLiveDataOf<Throwable>()
    val error: Event<Throwable> = _error

    /**
     * Being a getter, this builds a fresh User from the stored preferences on every read.
     */
    private val user get() = User.Builder().build(sharedPreferences)

    /**
     * Every request shares this callback. Relaunching on viewModelScope sets LiveData on the main
     * thread, whatever thread the repository calls back on.
     */
    private val show: suspend (Result<PostDetail>) -> Unit = { result ->
        viewModelScope.launch { result.onSuccess { _detail.value = it }.onFailure { _error.value = it } }
    }

    fun fetchDetail(post: ForumPost) {
        viewModelScope.launch { repository.fetchDetail(user.toMemberApiParam(), post, show) }
    }

    fun reply(text: String) {
        // Without a loaded detail there is no post to answer, so the call does nothing.
        val post = _detail.value?.post ?: return
        viewModelScope.launch { repository.replyPost(user, post, text, emptyList(), Calendar.getInstance(), show) }
    }

    fun likePost() {
        val post = _detail.value?.post ?: return
        viewModelScope.launch { repository.likePost(user.toMemberApiParam(), post, show) }
    }

    fun likeReply(reply: Reply) {
        // Unlike reply and likePost, this needs no loaded detail, because the reply itself
        // identifies what is liked.
        viewModelScope.launch { repository.likeReply(user.toMemberApiParam(), reply, show) }
    }

    /**
     * Passes the clearing on to the repository.
     */
    override fun onCleared() {
        repository.onCleared()
    }
}
