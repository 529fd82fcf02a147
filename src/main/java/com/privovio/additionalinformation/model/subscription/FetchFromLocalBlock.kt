package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import java.util.Calendar
import kotlinx.coroutines.withContext

/**
 * fetch data from local
 */
internal class FetchFromLocalBlock(
    private val handler: TargetSubscriptionHandler,
    private val params: Array<out String>,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val nowTime: Calendar
) {
    suspend operator fun invoke() {
        // A set makes each membership check constant time; duplicate params collapse into one
        // target.
        val targetList = params.toSet()
        // Rows are looked up under the key the remote fetch saved them under (data type, channel
        // and targets), with the version and the current time, so stale or other-version rows are
        // not returned.
        val result = handler.additionDao.getAll(
            type = handler.getSaveType(configuration.dataType, configuration.subscribeChannel::class.simpleName + params.joinToString("_")),
            time = nowTime.timeInMillis,
            version = configuration.version
        )
        val newHistoryList = withContext(handler.operatorDispatcher) {
            val targetFinder = configuration.targetFinder
            val parser = configuration.parser
            // Each row is parsed only to find its target; rows for other targets are dropped and
            // the raw value is kept.
            result.asSequence().filter { realTimeTable ->
                val parseTarget = parser.parse(realTimeTable.value)
                val target = targetFinder.getTarget(parseTarget)
                targetList.contains(target)
            }.map { realTimeTable ->
                realTimeTable.value
            }.toList()
        }
        // An empty match list is still emitted as a history event.
        handler.historyEventProcessor.onNext(
            ChannelEvent.Message.History.RealTime(
                dataType = configuration.dataType,
                dataCollection = newHistoryList
            )
        )
    }
}
