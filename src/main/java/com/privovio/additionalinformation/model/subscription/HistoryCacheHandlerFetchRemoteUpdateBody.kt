/*
 * Fetches one page of history for an update from the other-query endpoint. The configuration's
 * Recover.History supplies the request type, response type and columns, and the filter is the
 * update param's answer for the use case. On success the rows go to dealWithRemoteRawData with the
 * use case's nextCount, so HistoryFromHead(20) and HistoryFromMiddle(base, 20) both report 20. On
 * failure a ChannelEvent.Error for the data type is pushed to historyEventProcessor instead of
 * being thrown.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.remote.UpdateParam
import com.privovio.additionalinformation.model.remote.UpdateUseCase
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.backend2.additioninformationrevisit.service.api.getotherquery.IGetOtherQueryValue

/**
 * Same fetch as the other-query variant, but the page size passed on depends on which update use
 * case triggered it.
 */
internal suspend fun HistoryCacheHandler.fetchRemoteUpdateBody(
    configuration: SubscriptionConfiguration.Additional.History,
    param: UpdateParam,
    useCase: UpdateUseCase
) {
    // Only a history recover carries the request type, response type and columns needed below, so
    // any other recover skips the fetch silently.
    val historyRecover = configuration.recover as? Recover.History ?: return //確認是 history

    //load other query
    val requestType = historyRecover.requestType
    val responseType = historyRecover.responseType
    val columns = historyRecover.columns
    // The filter string comes from the use case and the update param when the request asks for it.
    val filter = object : IGetOtherQueryValue {
        // The param, not the use case, builds the string: Api.getValue forwards to
        // param.getParam(useCase), so the param must answer both use case classes.
        override fun getValue(): String = useCase.getValue(param)
    }
    // Both outcomes are handled from the returned Result rather than by catching, and the filter
    // is read only when the request body is built.
    webImpl.getOtherQuery(
        apiParam = apiParam,
        requestType = requestType,
        responseType = responseType,
        columns = columns,
        iGetOtherQueryValue = filter
    ).fold(
        onSuccess = { rawDataList ->
            when (useCase) {
                is UpdateUseCase.HistoryFromHead -> {
                    // Fetching from the head reports its next count so the result handler can tell
                    // how many rows were asked for.
                    dealWithRemoteRawData(
                        configuration = configuration,
                        param = param,
                        historyDataList = rawDataList,
                        requireCount = useCase.nextCount
                    )
                }
                is UpdateUseCase.HistoryFromMiddle -> {
                    // Fetching from the middle also reports its next count; any other use case
                    // still makes the request, but its rows are dropped.
                    dealWithRemoteRawData(
                        configuration = configuration,
                        param = param,
                        historyDataList = rawDataList,
                        requireCount = useCase.nextCount
                    )
                }
                else -> {
                    //do nothing
                }
            }
        },
        onFailure = { error ->
            val event = ChannelEvent.Error(dataType = configuration.dataType, throwable = error)
            historyEventProcessor.onNext(event)
        }
    )
}
