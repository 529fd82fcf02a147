/*
 * Caches, per channel, the newest parsed message for each target and reports whether an incoming
 * batch changed that cache. Raw payloads go through the configuration's parser into
 * checkAndMergeData, which either seeds a channel via cacheAndReturn or merges newer items into
 * it. Each result pairs an updated flag with an Output of the configuration's data type.
 * onDataClear empties every channel, so the next batch for each one reseeds it.
 */
package cmoney.com.boringchan.repositories.additionalinformation

import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.remote.HistoryParamSimpleImpl
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.ChannelEvent.Message
import java.util.concurrent.ConcurrentHashMap

class SignalDataManager(private val configuration: SubscriptionConfiguration) : MultipleDataManager() {

    /**
     * Maps a channel id, taken from a batch's first Signal, to a map from target (via
     * targetFinder) to that target's latest message.
     */
    private val latestMultipleMap by lazy {
        ConcurrentHashMap<String, MutableMap<String, ChannelEvent.Message.Base>>()
    }

    override fun getLatestDataMap(): Map<String, ChannelEvent.Message.Base> {
        return emptyMap()
    }

    override fun getLatestData(
        typeName: String,
        param: IHistoryParam
    ): List<ChannelEvent.Message.Base> {
        return when (param) {
            is HistoryParamSimpleImpl -> {
                // Here the param's target is used as a channel id; unknown channels and other
                // param types give an empty list.
                latestMultipleMap[param.target]?.values?.toList() ?: emptyList()
            }
            else -> emptyList()
        }
    }

    override fun checkLatestData(event: ChannelEvent.Message.RealTime): Pair<Boolean, ChannelEvent.Message> =
        when (event) {
            is ChannelEvent.Message.RealTime.RawData -> {
                val data = event.dataCollection.map(configuration.parser::parse)
                checkAndMergeData(data)
            }
            is ChannelEvent.Message.RealTime.CleanData -> {
                // Already-clean events pass through unchanged and flagged as updated, without
                // touching the cache.
                true to event
            }
            is ChannelEvent.Message.RealTime.CleanSign -> {
                true to event
            }
        }


    override fun checkLatestData(event: ChannelEvent.Message.History.RealTime): Pair<Boolean, ChannelEvent.Message> {
        val data = event.dataCollection.map(configuration.parser::parse)
        return checkAndMergeData(data)
    }

    override fun checkLatestData(event: ChannelEvent.Message.History.Addition): Pair<Boolean, ChannelEvent.Message> {
        val data = event.dataCollection.map(configuration.parser::parse)
        return checkAndMergeData(data)
    }

    /**
     * Only the first item picks the channel: an empty batch, a non-Signal first item or a missing
     * channelId returns not-updated with an empty Output.
     */
    private fun checkAndMergeData(data: List<ChannelEvent.Message.Base>): Pair<Boolean, ChannelEvent.Message> {
        if (data.isEmpty()) {
            return false to ChannelEvent.Message.Output(configuration.dataType, emptyList())
        }
        val signal = data.first() as? Signal ?: return false to ChannelEvent.Message.Output(configuration.dataType, emptyList())
        val channelId = signal.channelId ?: return false to ChannelEvent.Message.Output(configuration.dataType, emptyList())
        // The first batch for a channel is cached whole and reported as updated.
        val map = latestMultipleMap[channelId] ?: return cacheAndReturn(data, channelId)

        var isAnyDataUpdate = false
        data.forEach { message ->
            val target = configuration.targetFinder.getTarget(message)
            val preData = map[target]
            when {
                preData == null -> {
                    map[target] = message
                    isAnyDataUpdate = true
                }
                // Replaces an entry only when the new message is strictly newer by Base's
                // ordering. E.g. cache {x:v1, y:v1} plus batch [x:v2] gives true with the whole
                // snapshot [x:v2, y:v1], while batch [x:v1] gives false with an empty list.
                preData < message -> {
                    map[target] = message
                    isAnyDataUpdate = true
                }
            }
        }

        return if (isAnyDataUpdate) {
            true to ChannelEvent.Message.Output(configuration.dataType, map.values.toList())
        } else {
            false to ChannelEvent.Message.Output(configuration.dataType, emptyList())
        }
    }

    private fun cacheAndReturn(
        data: List<Message.Base>,
        channelId: String,
    ): Pair<Boolean, Message> {
        // With duplicate targets the last one wins in the cache, yet the returned Output carries
        // the full batch as given.
        latestMultipleMap[channelId] = data.associateBy {
            configuration.targetFinder.getTarget(it)
        }.toMutableMap()
        return true to ChannelEvent.Message.Output(configuration.dataType, data)
    }

    override fun onReceiveReference(event: Message.Base): Pair<Boolean, Message> {
        return false to event
    }

    override fun onDataClear() {
        latestMultipleMap.clear()
    }
}
