/*
 * Contract for streaming per-channel signal lists, clearing cached data, and releasing the source.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import io.reactivex.Flowable

interface BoringSignalRepository {
    fun getChannel(vararg channelIds: String): Flowable<Pair<String, List<ShowDataSignal>>>
    suspend fun cleanCache()
    fun release()
}
