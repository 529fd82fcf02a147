/*
 * Fetches one batch of past data from the remote web API for a real-time subscription and reports
 * the outcome on the handler's history event processor. A failed call becomes an Error event; a
 * successful result is transformed by RemoteHistoryStore on the IO dispatcher and then emitted as
 * a RealTime history message.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.vo.ChannelEvent
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 從雲端撈一次舊資料
 */
internal class FetchFromRemote(
    private val handler: TargetSubscriptionHandler,
    private val configuration: SubscriptionConfiguration.RealTime,
    private val params: Array<String>
) {
    suspend operator fun invoke() {
        val result = handler.webImpl.getTarget(
            handler.apiParam,
            configuration.dataType,
            configuration.subscribeChannel.columnNames,
            configuration.subscribeChannel.keyNamePath,
            params.toList()
        )

        // The early return is needed: without it, getOrThrow below would rethrow the same failure
        // after the Error event was already sent.
        result.exceptionOrNull()?.let {
            handler.historyEventProcessor.onNext(
                ChannelEvent.Error(
                    dataType = configuration.dataType,
                    throwable = it
                )
            )
            return
        }

        val collections = result.getOrThrow()
        val transformCollection =
            withContext(handler.ioDispatcher + NonCancellable) {
                RemoteHistoryStore(handler, configuration, params, collections)()
            }
        handler.historyEventProcessor.onNext(
            ChannelEvent.Message.History.RealTime(
                dataType = configuration.dataType,
                dataCollection = transformCollection
            )
        )
    }
}
