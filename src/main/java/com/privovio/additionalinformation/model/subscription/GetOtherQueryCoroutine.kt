/*
 * Fetches an extra remote query for one history target and reports the outcome on the handler's
 * history event stream. The query runs only when the configuration's recover is Recover.Multiple.
 * A failure is emitted as ChannelEvent.Error. On success the response is saved through the
 * handler, and the saved list is emitted as a History.Addition for the configuration's data type.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.ChannelEvent
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class GetOtherQueryCoroutine(private val handler: MultipleCacheHandler,
                                      internal val param: IHistoryParam,
                                      private val configuration: SubscriptionConfiguration.Additional) {
    suspend operator fun invoke() {
        handler.debugLog("getOtherQueryStarted: target: ${param.target}")
        val recover =
            (configuration.recover as? Recover.Multiple) ?: return
        handler.webImpl
            .getOtherQuery(
                apiParam = handler.apiParam,
                requestType = recover.requestType,
                responseType = recover.responseType,
                columns = recover.columns,
                iGetOtherQueryValue = OtherQueryValue(this)
            )
            .onFailure {
                handler.historyEventProcessor.onNext(
                    ChannelEvent.Error(configuration.dataType, it)
                )
            }.onSuccess {
                // NonCancellable lets the save run to completion even if the calling coroutine is
                // cancelled while the write is in progress.
                val outputList = withContext(handler.ioDispatcher + NonCancellable) {
                    handler.saveOtherQuery(configuration, param, it)
                }
                handler.debugLog("getOtherQueryFinished: target: ${param.target}")
                handler.historyEventProcessor.onNext(
                    ChannelEvent.Message.History.Addition(
                        configuration.dataType,
                        outputList
                    )
                )
            }
    }
}
