/*
 * Fetches one page of live streams through LiveStreamRepository and publishes it as liveStreams,
 * or publishes a failure as a one-shot error. The member parameters are built from shared
 * preferences at fetch time, so they reflect what setUp stored last.
 */
package com.privovio.community.page.livestream

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.di.COMMUNITY_LIVE_STREAM_REPOSITORY
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.model.livestream.LiveStreamRepository
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.livestream.LiveStreamPost
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The live stream tab: the streams of the app, all charge types.
 */
class LiveStreamingViewModel : ViewModel(), KoinComponent {
    private val repository: LiveStreamRepository = get(COMMUNITY_LIVE_STREAM_REPOSITORY)
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    private val _liveStreams = MutableLiveData<List<LiveStreamPost>>()
    val liveStreams: LiveData<List<LiveStreamPost>> = _liveStreams

    private val _error = eventMutableLiveDataOf<Throwable>()
    val error: Event<Throwable> = _error

    fun fetchLiveStreams() {
        viewModelScope.launch {
            val apiParam = User.Builder().build(sharedPreferences).toMemberApiParam()
            // Asks for FETCH_COUNT streams; the other arguments go to the repository as written.
            // The callback launches again in viewModelScope, so LiveData is set on the main thread
            // even when the repository calls back from another thread.
            repository.getLiveStreamList(apiParam, 0, FETCH_COUNT, 0) { result ->
                viewModelScope.launch {
                    result.onSuccess { _liveStreams.value = it }.onFailure { _error.value = it }
                }
            }
        }
    }

    companion object {
        private const val FETCH_COUNT = 20
    }
}
