package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.local.AdditionCache
import com.privovio.additionalinformation.model.vo.ChannelEvent
import java.util.Calendar
import kotlinx.coroutines.withContext

/**
 * Fetch the data from local and produce the result [ChannelEvent.Message.History.RealTime]  to [SignalSubscriptionHandler.historyEventProcessor]
 */
suspend fun fetchFromLocalSignal(
    handler: SignalSubscriptionHandler,
    ids: Array<String>,
    configuration: SubscriptionConfiguration.RealTime,
    nowTime: Calendar
) {
    // A set makes each id lookup in the filter constant-time; duplicate ids collapse into one.
    val idSet = ids.toSet()
    val localSignals = handler.additionDao.getAll(
        type = handler.getSaveType(configuration.dataType, handler.getSuffix(configuration, ids)),
        time = nowTime.timeInMillis,
        version = configuration.version
    )
    // Filtering runs on the operator dispatcher, not the caller's, since the list can be large.
    val filteredLocalSignals = withContext(handler.operatorDispatcher) {
        localSignals.filterSignals(idSet)
    }
    // An empty filtered list is still emitted as a RealTime history event.
    handler.historyEventProcessor.onNext(
        ChannelEvent.Message.History.RealTime(
            dataType = configuration.dataType,
            dataCollection = filteredLocalSignals
        )
    )
}

/**
 * The cached rows of the channels in [ids]: each row, as fetchFromRemoteSignal saves it, holds its channel id.
 */
private fun List<AdditionCache>.filterSignals(ids: Set<String>): List<List<String>> =
    map { it.value }.filter { row -> row.any(ids::contains) }
