/*
 * Keeps a paged video playlist in relayVideo, fetched from MediaService fifteen items at a time,
 * and marks the entries the user has watched. Watched ids are loaded from StorageCacheManager on
 * creation, extended by recordWatchedVideo, saved back under the same key and applied to each
 * fetched page. relayIsLoading and isAllDataFetch gate loadData, so only one request runs at a
 * time and paging stops once an empty page comes back.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.model.Media
import android.liqi.com.library.cmoney.client.service.MediaService
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.utility.StorageCacheManager

import com.github.kittinunf.result.success
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxrelay2.BehaviorRelay

import io.reactivex.rxkotlin.addTo

class VideoViewModel : BaseViewModel() {

    val relayVideo = BehaviorRelay.createDefault<ArrayList<Media.Video>>(arrayListOf())
    val relayIsLoading = BehaviorRelay.createDefault<Boolean>(false)
    internal var isAllDataFetch: Boolean = false
    val watchedIds = mutableSetOf<Int>()
    private val storeKey = "VideoWatchedIds"

    init {
        val idsSet: MutableSet<Int>? = if (StorageCacheManager.exists(storeKey)) {
            val type = object : TypeToken<Set<Int>>() {}.type
            StorageCacheManager.getObject(storeKey, type) as? MutableSet<Int>
        } else {
            null
        }
        idsSet?.run { watchedIds.addAll(this) }
        loadData(true)
    }

    /**
     * Load data
     *
     * @param isReFetch True if reset all data and get the latest data
     */
    fun loadData(isReFetch: Boolean) {
        // Without a signed-in guid and token nothing loads, and the loading flag is left
        // unchanged.
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return

        if (isReFetch) {
            isAllDataFetch = false
        }
        if (relayIsLoading.value!! || isAllDataFetch) {
            return
        }
        relayIsLoading.accept(true)

        // The last held video's id is passed as the paging cursor, and 0 is passed when the list
        // is empty or being reset.
        val videoId = if (relayVideo.value!!.isEmpty() || isReFetch) {
            0
        } else {
            relayVideo.value!!.last().id
        }
        MediaService.instance.getPlayList(guid, authToken, videoId, 15)
                .subscribe { result ->
                    result.success { fetchData ->
                        isAllDataFetch = fetchData.isEmpty()
                        fetchData.forEach {
                            if (watchedIds.contains(it.id)) {
                                it.hasViewed = true
                            }
                        }
                        if (isReFetch) {
                            relayVideo.accept(fetchData)
                        } else {
                            // Appending skips ids already held, so overlapping pages add no
                            // duplicates, and the same list is changed in place and then emitted
                            // again.
                            val oldId = relayVideo.value!!.map { it.id }.toSet()
                            fetchData.forEach {
                                if (!oldId.contains(it.id)) {
                                    relayVideo.value!!.add(it)
                                }
                            }
                            relayVideo.accept(relayVideo.value!!)
                        }
                    }
                    // This also runs when the result is not a success, so a failed request does
                    // not leave loading stuck at true.
                    relayIsLoading.accept(false)
                }
                .addTo(disposable)
    }

    fun recordWatchedVideo(video: Media.Video) {
        watchedIds.add(video.id)
        StorageCacheManager.putObject(storeKey, watchedIds)
    }
}
