/*
 * Fetches video lists through the repository, either by charge type or from the member's
 * purchases, and publishes each answer to videos, replacing the previous list. play checks access
 * locally first, then asks the media source for a url. Every callback is relaunched on
 * viewModelScope before LiveData is set, and failures from all three calls share the one-shot
 * error event.
 */
package com.privovio.community.page.video

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.privovio.community.di.COMMUNITY_MEDIA_PLAY_REMOTE_SOURCE
import com.privovio.community.di.COMMUNITY_SHARED_PREFERENCES_NAME
import com.privovio.community.di.COMMUNITY_VIDEO_REPOSITORY
import com.privovio.community.model.video.VideoProRepository
import com.privovio.community.source.MediaDataSource
import com.privovio.community.utils.CommunitySharedPreferences
import com.privovio.community.utils.Event
import com.privovio.community.utils.eventMutableLiveDataOf
import com.privovio.community.variable.User
import com.privovio.community.variable.video.VideoPost
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.get

/**
 * The video tab: the list, the member's bought videos, and the url of the one to play.
 */
class VideoViewModel : ViewModel(), KoinComponent {
    private val repository: VideoProRepository = get(COMMUNITY_VIDEO_REPOSITORY)
    private val mediaSource: MediaDataSource = get(COMMUNITY_MEDIA_PLAY_REMOTE_SOURCE)
    private val sharedPreferences: CommunitySharedPreferences = get(COMMUNITY_SHARED_PREFERENCES_NAME)

    private val _videos = MutableLiveData<List<VideoPost>>()
    val videos: LiveData<List<VideoPost>> = _videos

    private val _error = eventMutableLiveDataOf<Throwable>()
    val error: Event<Throwable> = _error

    private val _mediaUrl = eventMutableLiveDataOf<String>()
    val mediaUrl: Event<String> = _mediaUrl

    private val _noAuth = eventMutableLiveDataOf<VideoPost>()
    /** A video the member may not play was picked. */
    val noAuth: Event<VideoPost> = _noAuth

    /**
     * Rebuilt from shared preferences on every read, so each request uses the member stored at
     * that moment.
     */
    private val apiParam get() = User.Builder().build(sharedPreferences).toMemberApiParam()

    private fun show(result: Result<List<VideoPost>>) {
        viewModelScope.launch { result.onSuccess { _videos.value = it }.onFailure { _error.value = it } }
    }

    /**
     * skipCount is passed through as an offset, and FETCH_COUNT caps the page. The answer replaces
     * videos rather than appending to it.
     */
    fun fetchVideoList(source: VideoSource, skipCount: Int = 0) {
        viewModelScope.launch {
            repository.fetchVideoList(apiParam, skipCount, FETCH_COUNT, source.chargeType) { show(it) }
        }
    }

    fun fetchBoughtVideoList(skipCount: Int = 0) {
        viewModelScope.launch {
            repository.fetchBoughtVideoList(apiParam, skipCount, FETCH_COUNT) { show(it) }
        }
    }

    /** The url to play [video], when the member may play it. */
    fun play(video: VideoPost) {
        // Free videos always go ahead. Other videos need hasAuth; without it no request is made
        // and only noAuth fires.
        if (!video.isFree && !video.hasAuth) {
            _noAuth.value = video
            return
        }
        viewModelScope.launch {
            // Only a successful lookup emits mediaUrl. A failure lands on the same error event as
            // the list fetches.
            mediaSource.getMediaUrl(apiParam, video.id) { result ->
                viewModelScope.launch { result.onSuccess { _mediaUrl.value = it }.onFailure { _error.value = it } }
            }
        }
    }

    companion object {
        /**
         * Page size for both list requests.
         */
        private const val FETCH_COUNT = 20
    }
}
