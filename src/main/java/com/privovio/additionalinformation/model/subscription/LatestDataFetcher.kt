/*
 * Function object that, for one real-time subscription, asks a MultipleDataManager for its latest
 * messages given a history parameter.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * 向 [MultipleDataManager] 請求指定頻道的資料
 *
 * @property eventDataManager [MultipleDataManager]
 * @property configuration 指定頻道
 */
internal class LatestDataFetcher(
    private val eventDataManager: MultipleDataManager,
    private val configuration: SubscriptionConfiguration.RealTime
) : (IHistoryParam) -> List<ChannelEvent.Message.Base> {
    /**
     * Uses the configuration's data type as the type name and returns the manager's list as is,
     * with no filtering or mapping.
     */
    override fun invoke(param: IHistoryParam): List<ChannelEvent.Message.Base> {
        return eventDataManager.getLatestData(
            typeName = configuration.dataType,
            param = param
        )
    }
}
