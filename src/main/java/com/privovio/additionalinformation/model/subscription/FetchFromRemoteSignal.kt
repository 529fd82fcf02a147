/*
 * Fetches signals for the given channel ids from the web layer and sends them to the handler's
 * history processor. If the fetch succeeds, each returned row gets the data type put in front.
 * Each row is then expanded into one row per channel id by the parser registered for the data
 * type's class. Unless the cache strategy is Non, the expiry time and the rows are saved locally
 * before the rows are emitted as one RealTime message. If the fetch fails, a ChannelEvent.Error is
 * emitted instead.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.ISignalParser
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.util.CalendarUtil
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Fetch the data from remote and produce the result [ChannelEvent.Message.History.RealTime] to [SignalSubscriptionHandler.historyEventProcessor]
 */
suspend fun fetchFromRemoteSignal(
    handler: SignalSubscriptionHandler,
    ids: Array<String>,
    configuration: SubscriptionConfiguration.RealTime
) {
    val signalsResult = handler.webImpl.getSignal(
        apiParam = handler.apiParam,
        channels = ids.toList()
    )
    signalsResult.onSuccess { signals ->
        val clazz = handler.dataTypeToKClassMap[configuration.dataType]
        // NonCancellable lets the parsing and saving run to the end even if the calling coroutine
        // is cancelled.
        val asSignal = withContext(handler.ioDispatcher + NonCancellable) {
            // 在每筆資料最前面加入 dataType
            val tempSignalList = withContext(handler.operatorDispatcher) {
                // Each fetched row yields ids.size rows, one per channel. A channel's position in
                // ids selects its isMeet field, and IS_MEET_DEFAULT is used when the row is too
                // short. If no parser is registered for the class, the row is repeated unchanged.
                signals.map {
                    // Prepending shifts every field by one, so the ISignalParser positions are
                    // counted with the type at index 0; for example, row [a, b] becomes [type, a,
                    // b].
                    it.toMutableList().apply { add(0, configuration.dataType) }
                }.map { signal ->
                    ids.mapIndexed { index, signalId ->
                        handler.signalParserMap[clazz]?.generateSignalRawValue(
                            typeName = configuration.dataType,
                            channelId = signalId,
                            commKey = signal[ISignalParser.COMMKEY_POSITION],
                            isMeet = signal.getOrNull(index + ISignalParser.IS_MEET_SHIFT_COUNT) ?: ISignalParser.IS_MEET_DEFAULT,
                            signalTime = signal[ISignalParser.SIGNAL_TIME_POSITION]
                        ) ?: signal
                    }
                }.flatten()
            }

            // With CacheStrategy.Non, nothing is saved and only the rows are returned; the cache holds
            // the rows as they are emitted, so a read from it gives the same rows.
            if (configuration.cacheStrategy != CacheStrategy.Non) {
                val nextFetchTime = withContext(handler.operatorDispatcher) {
                    handler.cacheTimeCalculator.getExpiredTime(
                        CalendarUtil.getTaiwanTime(),
                        configuration.cacheStrategy
                    )
                }

                // The expiry time becomes the cache row's timestamp.
                val expiryMillis = nextFetchTime.timeInMillis
                // This shadows ids with the suffix value; both saves below receive the suffix, not
                // the channel array.
                val ids = handler.getSuffix(configuration, ids)

                // The next fetch time is stored through the strategy save before the rows are
                // written with the matching expiry.
                handler.saveToLocalStrategy(
                    nextFetchTime, ids, configuration.dataType, configuration.version
                )

                handler.saveToAdditionCache(
                    tempSignalList, ids, configuration.dataType, expiryMillis, configuration.version
                )
            }

            tempSignalList
        }

        // This runs only after the whole block, including any saves, has completed.
        handler.historyEventProcessor.onNext(
            ChannelEvent.Message.History.RealTime(
                dataType = configuration.dataType,
                dataCollection = asSignal
            )
        )
    }.onFailure { throwable ->
        handler.historyEventProcessor.onNext(
            ChannelEvent.Error(
                dataType = configuration.dataType,
                throwable = throwable
            )
        )
    }
}
