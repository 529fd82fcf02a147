/*
 * Manager that stores nothing. Every check returns false with an empty Output carrying the event's
 * data type, getLatestData returns an empty list, and clearing does nothing. The exposed map is
 * created lazily on first access, and since no code here writes to it, it stays empty.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.vo.ChannelEvent
import java.util.concurrent.ConcurrentHashMap

class NonCacheMultipleDataManager : MultipleDataManager() {

    private val _latestDataMap by lazy {
        ConcurrentHashMap<String, ChannelEvent.Message.Base>()
    }

    override fun getLatestDataMap(): Map<String, ChannelEvent.Message.Base> {
        return _latestDataMap
    }

    override fun getLatestData(typeName: String, param: IHistoryParam): List<ChannelEvent.Message.Base> {
        return emptyList()
    }

    override fun checkLatestData(event: ChannelEvent.Message.RealTime): Pair<Boolean, ChannelEvent.Message> {
        // False with an empty Output means no row passed, so every message is reported as having
        // nothing new.
        return false to ChannelEvent.Message.Output(event.dataType, emptyList())
    }

    override fun checkLatestData(event: ChannelEvent.Message.History.RealTime): Pair<Boolean, ChannelEvent.Message> {
        return false to ChannelEvent.Message.Output(event.dataType, emptyList())
    }

    override fun checkLatestData(event: ChannelEvent.Message.History.Addition): Pair<Boolean, ChannelEvent.Message> {
        return false to ChannelEvent.Message.Output(event.dataType, emptyList())
    }

    override fun onReceiveReference(event: ChannelEvent.Message.Base): Pair<Boolean, ChannelEvent.Message> {
        return false to ChannelEvent.Message.Output(event.dataType, emptyList())
    }

    /**
     * Nothing to clear because nothing is ever stored.
     */
    override fun onDataClear() {

    }
}
