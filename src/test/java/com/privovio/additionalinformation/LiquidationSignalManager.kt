package com.privovio.additionalinformation

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.local.CacheDatabase
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.remote.ISubscribeChannel
import com.privovio.additionalinformation.model.subscription.BufferSetting
import com.privovio.additionalinformation.model.subscription.SimpleSubscriptionHandler
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import com.privovio.additionalinformation.model.subscription.SubscriptionHandlerBase
import com.privovio.additionalinformation.model.subscription.TargetSubscriptionHandler
import com.privovio.additionalinformation.model.vo.IDataParser_LiquidationSignal_Impl
import com.privovio.additionalinformation.model.vo.IGetTarget_LiquidationSignal_Impl
import com.privovio.additionalinformation.model.vo.ISubscribeChannel_LiquidationSignal_Impl
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/** A manager of LiquidationSignal, and of "IQuote" rows (read with LiquidationSignal's parser) that back-fill history. */
abstract class LiquidationSignalManager : AdditionalInformationManager() {
    val cache: CacheDatabase get() = database
}

/** Quote rows, the key of the history back-filled type. */
class Quote

class QuoteChannel : ISubscribeChannel {
    override val dataType = "IQuote"
    override val providerType = "IRealtimeProvider"
    override val columnNames = listOf("市場類別", "流量群組")
    override val keyNamePath = emptyList<String>()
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

/** Stands for the class the annotation processor generates (the app's BoringSignalManager_Impl shows its shape). */
class LiquidationSignalManager_Impl : LiquidationSignalManager() {
    override val eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager> = ConcurrentHashMap()
    private val simple by lazy {
        object : SimpleSubscriptionHandler(
            webSocketProvider, webImpl, apiParam, kClassToConfigurationMap, eventDataManagerMap,
            database.strategyDao(), database.additionDao(), jsonParser, operatorDispatcher, ioDispatcher
        ) {
            override val dataTypeToKClassMap: Map<String, KClass<*>> =
                mapOf(LiquidationSignal.DATA_TYPE to LiquidationSignal::class, "IQuote" to Quote::class)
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
    override val kClassToKeyPairMap = mapOf(
        LiquidationSignal::class to (Information.Recover.NON to Information.DealWith.ALL),
        Quote::class to (Information.Recover.ALL to Information.DealWith.ALL),
        Tick::class to (Information.Recover.TARGET to Information.DealWith.TARGET)
    )
    override val kClassToNeedKClassesMap = mapOf<KClass<*>, List<KClass<*>>>()
    override val typeNameToKClassesMap = mapOf<String, List<KClass<*>>>(
        LiquidationSignal.DATA_TYPE to listOf(LiquidationSignal::class), "IQuote" to listOf(Quote::class),
        "ITick" to listOf(Tick::class)
    )
    override val kClassToReferencesMap = mapOf<KClass<*>, List<KClass<*>>>()
    override val subscriptionHandlerMap: Map<Pair<Information.Recover, Information.DealWith>, SubscriptionHandlerBase> by lazy {
        mapOf(
            (Information.Recover.NON to Information.DealWith.ALL) to simple,
            (Information.Recover.ALL to Information.DealWith.ALL) to simple,
            (Information.Recover.TARGET to Information.DealWith.TARGET) to target
        )
    }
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
        Tick::class to SubscriptionConfiguration.RealTime(
            "ITick", listOf(), IDataParser_LiquidationSignal_Impl(), IGetTarget_LiquidationSignal_Impl(),
            Information.Recover.TARGET, CacheStrategy.OneDay, 1, TickChannel(), BufferSetting(false, 250L)
        )
    )
}
