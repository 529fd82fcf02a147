/*
 * Sets up a manager for testing over AdditionalInformationManager with six types, so the jobs and
 * rules tests can reach every kind of subscription handler. Each marker class, together with
 * LiquidationSignal, maps to a Recover and DealWith pair, and that pair selects a lazily built
 * handler. Each type's configuration gives its data type string, parser, cache strategy, the
 * number 1 and its channel or recover settings. Every row is read with LiquidationSignal's parser,
 * so every type's row has three columns: type, market and flow group. ByMinute orders and links
 * Kline rows, and PassOnManager turns history batches into output events.
 */
package com.privovio.additionalinformation

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.ComparisonProvider
import com.privovio.additionalinformation.model.datamanager.ContinuityDefinition
import com.privovio.additionalinformation.model.datamanager.ISignalParser
import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.local.CacheDatabase
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.ISubscribeChannel
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.subscription.BufferSetting
import com.privovio.additionalinformation.model.subscription.HistoryCacheHandler
import com.privovio.additionalinformation.model.subscription.MultipleCacheHandler
import com.privovio.additionalinformation.model.subscription.SignalSubscriptionHandler
import com.privovio.additionalinformation.model.subscription.SimpleSubscriptionHandler
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import com.privovio.additionalinformation.model.subscription.SubscriptionHandlerBase
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.subscription.TargetSubscriptionHandler
import com.privovio.additionalinformation.model.vo.IDataParser_LiquidationSignal_Impl
import com.privovio.additionalinformation.model.vo.IGetTarget_LiquidationSignal_Impl
import com.privovio.additionalinformation.model.vo.ISubscribeChannel_LiquidationSignal_Impl
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** A manager of LiquidationSignal, and of "IQuote" rows (read with LiquidationSignal's parser) that back-fill history. */
abstract class LiquidationSignalManager : AdditionalInformationManager() {
    /**
     * Exposes database so the tests can seed and read the Room tables directly.
     */
    val cache: CacheDatabase get() = database
}

/** Quote rows, the key of the history back-filled type. */
class Quote

/**
 * Quote's channel has an empty key path, so its subscription is not made per target.
 */
class QuoteChannel : ISubscribeChannel {
    override val dataType = "IQuote"
    override val providerType = "IRealtimeProvider"
    override val columnNames = listOf("市場類別", "流量群組")
    override val keyNamePath = emptyList<String>()
}

/** Kline rows (type, market, minute), back-filled page by page (HistoryCacheHandler); signals of a channel (SignalSubscriptionHandler). */
class Kline
class Sig

class SigChannel : ISubscribeChannel {
    override val dataType = "ISignal"
    override val providerType = "IRealtimeProvider"
    override val columnNames = listOf("標的")
    /**
     * The Channel key path carries the signal's target, such as 7, in the subscribe and
     * unsubscribe frames.
     */
    override val keyNamePath = listOf("Channel")
}

/** Signal rows in LiquidationSignal's form: the channel id as market type, the comm key as flow group. */
class SigParser : ISignalParser {
    /**
     * Keeps the type, the channel and the comm key, and drops the meet flag and the signal time,
     * which leaves the three columns the parser reads.
     */
    override fun generateSignalRawValue(typeName: String, channelId: String, commKey: String, isMeet: String, signalTime: String) =
        listOf(typeName, channelId, commKey)
}

/** Kline rows are ordered by their minute (the flow group column); a run of minutes has no gap. */
object ByMinute : ComparisonProvider, ContinuityDefinition {
    /**
     * Expects LiquidationSignal rows, the form every type here is parsed to, and the row's minute
     * is its value, so minute 9 compares as 9.
     */
    override fun get(base: ChannelEvent.Message.Base) = (base as LiquidationSignal).flowGroup.toLong()
    /**
     * Two rows are continuous when their minutes differ by exactly one, so 8 and 9 are continuous
     * but 7 and 9 are not.
     */
    override fun define(first: ChannelEvent.Message.Base, second: ChannelEvent.Message.Base) = Math.abs(get(first) - get(second)) == 1L
}

/** A consumer's data manager: it hands each history batch on as output. */
class PassOnManager(private val configuration: SubscriptionConfiguration) : MultipleDataManager() {
    /**
     * Parses every raw row with the type's configured parser and pairs the result with true. The
     * realtime and reference checks instead return false with the event unchanged.
     */
    private fun output(type: String, rows: List<List<String>>) = true to ChannelEvent.Message.Output(type, rows.map(configuration.parser::parse))
    /**
     * No latest data is kept, so every lookup is empty and clearing has nothing to do.
     */
    override fun getLatestDataMap() = emptyMap<String, ChannelEvent.Message.Base>()
    override fun getLatestData(typeName: String, param: IHistoryParam) = emptyList<ChannelEvent.Message.Base>()
    override fun checkLatestData(event: ChannelEvent.Message.History.Addition) = output(event.dataType, event.dataCollection)
    override fun checkLatestData(event: ChannelEvent.Message.History.RealTime) = output(event.dataType, event.dataCollection)
    override fun checkLatestData(event: ChannelEvent.Message.RealTime) = false to event
    override fun onReceiveReference(event: ChannelEvent.Message.Base) = false to event
    override fun onDataClear() {}

    object Factory : MultipleDataManager.Factory {
        /**
         * Only Kline, Sig and Board get this data manager, and the other types have no entry in
         * the factory.
         */
        override fun supportKClass() = listOf(Kline::class, Sig::class, Board::class)
        override fun getManager(klass: KClass<*>, configuration: SubscriptionConfiguration) = PassOnManager(configuration)
    }
}

/** Tick rows of the subscribed targets, back-filled by target. */
@Information(version = 1, marketType = Information.MarketType.TSE, recover = Information.Recover.TARGET, dealWith = Information.DealWith.TARGET, cacheStrategy = Information.Strategy.ONE_DAY)
class Tick

class TickChannel : ISubscribeChannel {
    override val dataType = "ITick"
    override val providerType = "IRealtimeProvider"
    override val columnNames = listOf("市場類別", "流量群組")
    override val keyNamePath = listOf("Commodity")
}

/** Board rows of the asked keys, back-filled by key (MultipleCacheHandler). */
class Board

/** Stands for the class the annotation processor generates (the app's BoringSignalManager_Impl shows its shape). */
class LiquidationSignalManager_Impl : LiquidationSignalManager() {
    /**
     * Shared with every handler below, and it is a ConcurrentHashMap, so puts from different
     * handlers need no lock.
     */
    override val eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager> = ConcurrentHashMap()
    /**
     * Lazy, because kClassToConfigurationMap and the other maps passed in are declared further
     * down and would still be null at this point of construction.
     */
    private val simple by lazy {
        object : SimpleSubscriptionHandler(
            webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap,
            database.strategyDao(), database.additionDao(), jsonParser, operatorDispatcher, ioDispatcher
        ) {
            /**
             * This one handler serves both LiquidationSignal, as NON and ALL, and Quote, as ALL
             * and ALL.
             */
            override val dataTypeToKClassMap: Map<String, KClass<*>> =
                mapOf(LiquidationSignal.DATA_TYPE to LiquidationSignal::class, "IQuote" to Quote::class)
        }
    }
    private val history by lazy {
        object : HistoryCacheHandler(
            webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap, database.strategyDao(),
            database.additionDao(), multiDataManagerFactoryMap, kClassToReferencesMap, referenceConverterMap, operatorDispatcher, ioDispatcher
        ) {
            override val dataTypeToKClassMap: Map<String, KClass<*>> = mapOf("IKline" to Kline::class)
        }
    }
    private val signal by lazy {
        object : SignalSubscriptionHandler(
            webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap, database.strategyDao(),
            database.additionDao(), multiDataManagerFactoryMap, jsonParser, operatorDispatcher, ioDispatcher
        ) {
            override val dataTypeToKClassMap: Map<String, KClass<*>> = mapOf("ISignal" to Sig::class)
            /**
             * SigParser builds the three-column row from a signal's fields.
             */
            override val signalParserMap = mapOf<KClass<*>, ISignalParser?>(Sig::class to SigParser())
        }
    }
    private val target by lazy {
        object : TargetSubscriptionHandler(
            webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap,
            database.strategyDao(), database.additionDao(), jsonParser, operatorDispatcher, ioDispatcher
        ) {
            override val dataTypeToKClassMap: Map<String, KClass<*>> = mapOf("ITick" to Tick::class)
        }
    }
    private val multiple by lazy {
        object : MultipleCacheHandler(
            webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap, database.strategyDao(),
            database.additionDao(), multiDataManagerFactoryMap, kClassToReferencesMap, referenceConverterMap, operatorDispatcher, ioDispatcher
        ) {
            override val dataTypeToKClassMap: Map<String, KClass<*>> = mapOf("IBoard" to Board::class)
        }
    }
    /**
     * Each type's pair is its key into subscriptionHandlerMap, so a type missing here has no
     * handler.
     */
    override val kClassToKeyPairMap = mapOf(
        LiquidationSignal::class to (Information.Recover.NON to Information.DealWith.ALL),
        Quote::class to (Information.Recover.ALL to Information.DealWith.ALL),
        Kline::class to (Information.Recover.HISTORY to Information.DealWith.ALL),
        Sig::class to (Information.Recover.SIGNAL to Information.DealWith.MULTIPLE),
        Tick::class to (Information.Recover.TARGET to Information.DealWith.TARGET),
        Board::class to (Information.Recover.MULTIPLE to Information.DealWith.MULTIPLE)
    )
    // The liquidation signal's subscription lets Kline's history be fetched.
    override val kClassToNeedKClassesMap = mapOf<KClass<*>, List<KClass<*>>>(LiquidationSignal::class to listOf(Kline::class))
    /**
     * Leads a data type string back to its marker classes.
     */
    override val typeNameToKClassesMap = mapOf<String, List<KClass<*>>>(
        LiquidationSignal.DATA_TYPE to listOf(LiquidationSignal::class), "IQuote" to listOf(Quote::class),
        "IKline" to listOf(Kline::class), "ISignal" to listOf(Sig::class),
        "ITick" to listOf(Tick::class), "IBoard" to listOf(Board::class)
    )
    /**
     * Kline's history takes LiquidationSignal as its reference.
     */
    override val kClassToReferencesMap = mapOf<KClass<*>, List<KClass<*>>>(Kline::class to listOf(LiquidationSignal::class))
    /**
     * Lazy for the same reason of declaration order as the handlers, and two of the pairs share
     * the simple handler.
     */
    override val subscriptionHandlerMap: Map<Pair<Information.Recover, Information.DealWith>, SubscriptionHandlerBase> by lazy {
        mapOf(
            (Information.Recover.NON to Information.DealWith.ALL) to simple,
            (Information.Recover.ALL to Information.DealWith.ALL) to simple,
            (Information.Recover.HISTORY to Information.DealWith.ALL) to history,
            (Information.Recover.SIGNAL to Information.DealWith.MULTIPLE) to signal,
            (Information.Recover.TARGET to Information.DealWith.TARGET) to target,
            (Information.Recover.MULTIPLE to Information.DealWith.MULTIPLE) to multiple
        )
    }
    /**
     * Each configuration's arguments are, in order: data type, default rows, parser, target
     * getter, recover mode, cache strategy, the 1 that the seeded cache rows also carry, and then
     * the channel or recover settings.
     */
    override val kClassToConfigurationMap = mapOf<KClass<*>, SubscriptionConfiguration>(
        LiquidationSignal::class to SubscriptionConfiguration.RealTime(
            LiquidationSignal.DATA_TYPE, listOf(LiquidationSignal(LiquidationSignal.DATA_TYPE, 0, -1)),
            IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(), Information.Recover.NON,
            CacheStrategy.Non, 1, ISubscribeChannel_LiquidationSignal_Impl(), BufferSetting(false, 250L)
        ),
        Quote::class to SubscriptionConfiguration.RealTime(
            "IQuote", listOf(), IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(),
            Information.Recover.ALL, CacheStrategy.OneDay, 1, QuoteChannel(), BufferSetting(false, 250L)
        ),
        Kline::class to SubscriptionConfiguration.Additional.History(
            "IKline", listOf(), IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(), Information.Recover.HISTORY,
            CacheStrategy.OneDay, 1, Recover.History("KlineRequest", "KlineResponse", listOf("分鐘"), nextCount = 2), ByMinute, ByMinute
        ),
        Sig::class to SubscriptionConfiguration.RealTime(
            "ISignal", listOf(), IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(),
            Information.Recover.SIGNAL, CacheStrategy.Non, 1, SigChannel(), BufferSetting(false, 250L)
        ),
        Tick::class to SubscriptionConfiguration.RealTime(
            "ITick", listOf(), IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(),
            Information.Recover.TARGET, CacheStrategy.OneDay, 1, TickChannel(), BufferSetting(false, 250L)
        ),
        Board::class to SubscriptionConfiguration.Additional.Normal(
            "IBoard", listOf(), IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(), Information.Recover.MULTIPLE,
            CacheStrategy.OneDay, 1, Recover.Multiple("BoardRequest", "BoardResponse", listOf("流量群組"), listOf("Commodity"))
        )
    )
}
