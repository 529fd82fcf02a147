/*
 * Turns each requested channel's event stream into a running list of ShowDataSignal, sorted by
 * commKey and tagged with its channel id, then merges all channels into one Flowable. Output
 * events add or update signals, and CleanData events may empty the list. cleanCache clears the
 * manager's database on the IO dispatcher, and release hands off to the manager.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import android.util.Log
import com.privovio.additionalinformation.model.remote.HistoryParamSimpleImpl
import com.privovio.additionalinformation.model.vo.ChannelEvent
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BoringSignalRepositoryImpl(
    private val manager: BoringSignalManager,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : BoringSignalRepository {

    companion object {
        const val TAG = "BoringSignalRepoImpl"
    }

    override fun getChannel(vararg channelIds: String): Flowable<Pair<String, List<ShowDataSignal>>> {
        // Each channel id gets its own history request; scan emits the empty seed first, and
        // distinctUntilChanged uses data class equality to drop repeated lists.
        val channelList = channelIds.map { currentChannelId ->
            manager.getChannelEvent(
                Signal::class to arrayOf(
                    HistoryParamSimpleImpl(
                        channelId = currentChannelId
                    )
                )
            ).observeOn(Schedulers.computation())
                .scan(
                    emptyList<ShowDataSignal>(),
                    // Folds each channel event into the current list of signals
                    BiFunction<List<ShowDataSignal>, ChannelEvent, List<ShowDataSignal>> { origin, event ->
                        return@BiFunction when (event) {
                            is ChannelEvent.Message.Output -> getOutPutResult(
                                dataList = origin,
                                event = event,
                                currentChannelId = currentChannelId
                            )
                            is ChannelEvent.Message.RealTime.CleanData -> getCleanResult(
                                dataList = origin,
                                event = event
                            )
                            else -> origin
                        }

                    }).distinctUntilChanged()
                .map {
                    return@map Pair(currentChannelId, it)
                }
        }
        // Emissions from different channels interleave, so consumers must use the pair's first
        // element to tell channels apart; no ids means a stream that completes at once.
        return Flowable.merge(channelList)
    }

    internal fun getOutPutResult(
        dataList: List<ShowDataSignal>,
        event: ChannelEvent.Message.Output,
        currentChannelId: String
    ): List<ShowDataSignal> {
        // Only the first item is checked: if it is not a Signal for this channel, the whole event
        // is ignored and the list is returned unchanged.
        if (event.collection.isEmpty() || event.collection.first()
                ?.let { it as? Signal }?.channelId != currentChannelId
        ) return dataList

        // Binary search below needs this commKey order, so the list is sorted again on each call.
        val mutableDataList = dataList.sortedBy { it.commKey }.toMutableList()
        event.collection.forEach {
            // Items that are not Signal are skipped.
            it as? Signal ?: return@forEach

            // The list is sorted by commKey, so existing entries are found by binary search
            val commKey = it.commKey
            val resultIndex =
                mutableDataList.binarySearch(0, mutableDataList.size) { a -> compareValues(a.commKey, commKey) }

            // With keys [A, C], an incoming C is found at index 1 and only isMeet and time change;
            // an incoming B returns -2, so it is inserted at index 1, giving [A, B, C]. A repeated
            // commKey in one event updates the entry added just before.
            if (resultIndex >= 0) {
                mutableDataList[resultIndex] =
                    mutableDataList[resultIndex].copy(isMeet = it.isMeet, time = it.signalTime)
                Log.d(TAG, "更新資料 ${mutableDataList[resultIndex]}")
            } else {
                mutableDataList.add(
                    -(resultIndex + 1),
                    ShowDataSignal(
                        channelId = it.channelId,
                        commKey = it.commKey,
                        isMeet = it.isMeet,
                        time = it.signalTime
                    )
                )
            }
        }
        // New entries were inserted at their sorted position, and the list keeps the commKey order
        // for the next event.
        return mutableDataList.sortedBy { it.commKey }
    }

    internal fun getCleanResult(
        dataList: List<ShowDataSignal>,
        event: ChannelEvent.Message.RealTime.CleanData
    ): List<ShowDataSignal> {
        // An empty result map keeps the current list.
        if (event.dealResult.isEmpty()) return dataList
        // A missing key yields null, so only an explicit true clears the list.
        val shouldClean = event.dealResult[Signal.DATA_TYPE] as Boolean?

        return if (shouldClean == true) emptyList()
        else dataList
    }

    override suspend fun cleanCache() {
        // The clear runs on ioDispatcher, which can be replaced in tests, so the caller's thread
        // does not do the database work.
        withContext(ioDispatcher) {
            manager.dataBase.clearAllTables()
        }
    }

    override fun release() {
        manager.release()
    }
}
