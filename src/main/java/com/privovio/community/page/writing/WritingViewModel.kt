/*
 * Loads writing posts and builds URLs for opening them, exposing results, errors and a loading
 * flag as LiveData. Each call builds member API parameters from a user read lazily from shared
 * preferences, then calls the repository inside viewModelScope. fetchWritingPost also passes the
 * saved note tags and a fixed page size.
 */
package com.privovio.community.page.writing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.model.writing.WritingRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.MutableEvent
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.writing.WritingPost
import kotlinx.coroutines.launch

class WritingViewModel(
    private val sharedPreferences: CommunitySharedPreferences,
    private val repository: WritingRepository
) : ViewModel() {

    private val user: User by lazy { User.Builder().build(sharedPreferences) }

    private val _fetchPostError: MutableEvent<Throwable> by lazy {
        eventMutableLiveDataOf()
    }
    val fetchPostError: Event<Throwable> = _fetchPostError

    private val _showPosts: MutableLiveData<List<WritingPost>> by lazy {
        MutableLiveData()
    }
    val showPosts: LiveData<List<WritingPost>> = _showPosts

    private val _targetUrl: MutableEvent<String> by lazy {
        eventMutableLiveDataOf()
    }
    val targetUrl: Event<String> = _targetUrl

    private val _getTargetError: MutableEvent<Throwable> by lazy {
        eventMutableLiveDataOf()
    }
    val getTargetError: Event<Throwable> = _getTargetError

    private val _isLoading: MutableLiveData<Boolean> by lazy {
        // Starts as true, so observers see loading before the first fetch finishes.
        MutableLiveData(true)
    }
    val isLoading: LiveData<Boolean> = _isLoading

    fun fetchWritingPost(noteId: Long) {
        // Only a noteId of 0 turns the loading flag back on; any other id fetches without setting
        // it.
        if (noteId == 0L) {
            _isLoading.value = true
        }
        viewModelScope.launch {
            val param = user.toMemberApiParam()
            val tags = sharedPreferences.notesTags
            repository.fetchWritingPost(param, noteId, FETCH_COUNT, tags)
                .onSuccess { _showPosts.value = it }
                .onFailure { _fetchPostError.value = it }
            // Runs after either success or failure, so the flag always clears once the call
            // returns.
            _isLoading.value = false
        }
    }

    fun getAccessTargetUrl(targetUrl: String){
        viewModelScope.launch {
            val param = user.toMemberApiParam()
            repository.getAccessTokenToLookWriting(param)
                .onSuccess { _targetUrl.value = it.plus(targetUrl) }
                .onFailure { _getTargetError.value = it }
        }
    }

    companion object {
        /**
         * Maximum number of posts requested per fetch.
         */
        private const val FETCH_COUNT: Int = 20
    }
}
