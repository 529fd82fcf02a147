/*
 * Keeps the greatest parsed record per target key and filters incoming rows against it.
 * isLatestData sends real-time and history messages to checkLatestData overloads. These parse each
 * row with parser, find its key through targetFinder, and keep only rows whose key is new or that
 * compare greater than the stored record. The map is updated as rows are checked. A non-empty
 * result returns true with an Output of those rows, otherwise false with an empty Output.
 * onDataClear empties the map, so all later rows count as new.
 */
package com.privovio.additionalinformation.model.datamanager

import com.privovio.additionalinformation.model.vo.ChannelEvent
import java.util.concurrent.ConcurrentHashMap

/**
 * @param targetFinder 這個目標的資料分類
 */
class SimpleDataManager(
    private val targetFinder: IGetTarget,
    private val parser: IDataParser
) : BaseDataManager {

    /**
     * Keyed by the targetFinder result; each value is the greatest record seen so far for that
     * key.
     */
    private val _latestDataMap: ConcurrentHashMap<String, ChannelEvent.Message.Base> =
        ConcurrentHashMap()

    /**
     * Returns the live map itself, so callers see later updates.
     */
    override fun getLatestDataMap(): Map<String, ChannelEvent.Message.Base> {
        return _latestDataMap
    }

    override fun isLatestData(event: ChannelEvent.Message): Pair<Boolean, ChannelEvent.Message> {
        return when (event) {
            is ChannelEvent.Message.RealTime -> {
                checkLatestData(event)
            }

            is ChannelEvent.Message.History.RealTime -> {
                checkLatestData(event)

            }
            is ChannelEvent.Message.History.Addition -> {
                checkLatestData(event)
            }
            else -> {
                // Base and any other message pass through unchanged with true; unlike
                // MultipleDataManager there is no separate Base branch.
                true to event
            }
        }
    }

    private fun checkLatestData(event: ChannelEvent.Message.RealTime): Pair<Boolean, ChannelEvent.Message> {
        // Only RawData is filtered; CleanData and CleanSign fall out of the when and are returned
        // themselves with true.
        when (event) {
            is ChannelEvent.Message.RealTime.CleanData -> {}
            is ChannelEvent.Message.RealTime.CleanSign -> {}
            is ChannelEvent.Message.RealTime.RawData -> {
                val result = checkHasLatestData(event.dataCollection)
                if (result.isNotEmpty()) {
                    return true to ChannelEvent.Message.Output(event.dataType, result)
                }

                return false to ChannelEvent.Message.Output(event.dataType, emptyList())

            }
        }
        return true to event
    }

    private fun checkLatestData(event: ChannelEvent.Message.History.RealTime): Pair<Boolean, ChannelEvent.Message> {
        checkHasLatestData(event.dataCollection)
            .let {
                if (it.isNotEmpty()) {
                    return true to ChannelEvent.Message.Output(event.dataType, it)
                }

                return false to ChannelEvent.Message.Output(event.dataType, emptyList())
            }
    }

    private fun checkLatestData(event: ChannelEvent.Message.History.Addition): Pair<Boolean, ChannelEvent.Message> {
        checkHasLatestData(event.dataCollection).let {
            if (it.isNotEmpty()) {
                return true to ChannelEvent.Message.Output(event.dataType, it)
            }

            return false to ChannelEvent.Message.Output(event.dataType, emptyList())
        }
    }

    /**
     * Every row is parsed before filtering, and because the map changes during the loop, rows in
     * one batch are also checked against each other.
     */
    private fun checkHasLatestData(dataCollection: List<List<String>>): List<ChannelEvent.Message.Base> {
        return dataCollection.map {
            parser.parse(it)
        }.let {
            checkHasLatestDataForTypeTheSame(it)
        }
    }

    private fun checkHasLatestDataForTypeTheSame(dataCollection: List<ChannelEvent.Message.Base>): List<ChannelEvent.Message.Base> {
        val result = ArrayList<ChannelEvent.Message.Base>()
        return with(result) {
            dataCollection.forEach {
                // Example: stored A=5, batch A=7, A=6, B=1 gives A=7 kept (map now 7), A=6
                // dropped, B=1 kept as a new key, result [A=7, B=1].
                val target = targetFinder.getTarget(it)
                val existData = _latestDataMap[target]
                val latestData = if (existData == null) {
                    _latestDataMap[target] = it
                    it
                } else if (it > existData) {
                    _latestDataMap[target] = it
                    it
                } else {
                    null
                }
                latestData?.let { newData ->
                    add(newData)
                }
            }
            result
        }
    }

    override fun onDataClear() {
        // After clearing, the next row for every key is treated as new and stored.
        _latestDataMap.clear()
    }

}
