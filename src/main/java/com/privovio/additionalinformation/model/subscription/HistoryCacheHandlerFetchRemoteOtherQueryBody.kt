/*
 * Fetches one page of history rows from the other-query endpoint for a history configuration. It
 * reads the request type, response type and columns from the configuration's Recover.History, asks
 * the server through webImpl, and suspends until the reply. On success it hands the rows to
 * dealWithRemoteRawData with the page size the query asked for. On failure it pushes a
 * ChannelEvent.Error for the data type to historyEventProcessor, so a failed request does not
 * reach the caller as an exception.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.backend2.additioninformationrevisit.service.api.getotherquery.IGetOtherQueryValue

/**
 * Loads one history page through the other-query endpoint and hands the rows on; a failed request
 * becomes an error event instead of being thrown.
 */
internal suspend fun HistoryCacheHandler.fetchRemoteOtherQueryBody(
    configuration: SubscriptionConfiguration.Additional.History,
    param: IHistoryParam,
    otherQuery: Api.OtherQuery.History
) {
    // Only a history recover carries the request type, response type and columns needed below, so
    // any other recover skips the fetch silently.
    val historyRecover = configuration.recover as? Recover.History ?: return //確認是 history

    //load other query
    val requestType = historyRecover.requestType
    val responseType = historyRecover.responseType
    val columns = historyRecover.columns
    // The filter string is built from the query and the current param when the request asks for
    // it, not captured up front.
    val filter = object : IGetOtherQueryValue {
        override fun getValue(): String = otherQuery.getValue(param)
    }
    // The page size handed on is otherQuery.count, for example 50 for History(base, 50), whatever
    // number of rows the server actually returns.
    webImpl.getOtherQuery(
        apiParam = apiParam,
        requestType = requestType,
        responseType = responseType,
        columns = columns,
        iGetOtherQueryValue = filter
    ).fold(
        onSuccess = { rawDataList ->
            dealWithRemoteRawData(
                configuration = configuration,
                param = param,
                historyDataList = rawDataList,
                requireCount = otherQuery.count
            )
        },
        onFailure = { error ->
            val event = ChannelEvent.Error(dataType = configuration.dataType, throwable = error)
            historyEventProcessor.onNext(event)
        }
    )
}
