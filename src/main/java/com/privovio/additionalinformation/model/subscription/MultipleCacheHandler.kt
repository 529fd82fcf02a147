/*
 * Builds per-parameter event streams for additional data types on top of CacheHandler. getChannel
 * is the entry point: it prepends each data manager's latest cached data, then follows a shared
 * live stream per dataType that is narrowed to the caller's Multiple keys. History fetches read
 * the local cache or the remote source depending on the cache strategy. Fetches triggered by
 * reference subscriptions are gated: nothing is sent until the "ILiquidationSignal" subscription
 * has arrived and every other reference of a value has been seen. receiveSubscriptionValueMap and
 * additionParamMap record that progress and are reset on unsubscribe or close.
 */
package com.privovio.additionalinformation.model.subscription

import android.util.Log
import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.DoNothingReferenceConverter
import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.datamanager.NonCacheMultipleDataManager
import com.privovio.additionalinformation.model.datamanager.ReferenceConverter
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * 以[IHistoryParam.getParam]的結果參數化[MultipleDataManager]的CacheHandler
 */
abstract class MultipleCacheHandler(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
    private val managerFactoryMap: Map<KClass<*>, MultipleDataManager.Factory>,
    private val kClassToReferencesMap: Map<KClass<*>, List<KClass<*>>>,
    private val referenceConverterMap: Map<ReferenceConverter.Support, ReferenceConverter>,
    operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : CacheHandler(
    webSocketProvider,
    webImpl,
    apiParam,
    kClassToConfigurationMap,
    eventDataManagerMap,
    strategyDao,
    additionDao,
    operatorDispatcher,
    ioDispatcher
) {
    /**
     * Shared view of historyEventProcessor. The emptiness check runs per emission, so events are
     * dropped while no data manager is registered, even if one was registered when this stream was
     * created.
     */
    private val historyEvent: Flowable<ChannelEvent> by lazy {
        historyEventProcessor
            .filter { eventDataManagerMap.isNotEmpty() }
            .cast(ChannelEvent::class.java)
            .share()
    }

    /**
     * Used as a concurrent set: presence of a (need, source, value) key means that subscription
     * arrived. The Any() value carries no data.
     */
    private val receiveSubscriptionValueMap by lazy {
        ConcurrentHashMap<MultipleReceiveKey, Any>()
    }

    /**
     * dataType → union of Multiple keys registered by every getHandlerEvent caller of that type.
     * Only this class touches it, and entries are only added here, so the shared filter widens as
     * callers add params.
     */
    private val handlerKeyMap by lazy {
        ConcurrentHashMap<String, MutableSet<String>>()
    }

    /**
     * Gate for every reference-driven fetch. False until an "ILiquidationSignal" subscription is
     * received, and reset to false on that type's unsubscribe and on close.
     */
    @Volatile
    private var receiveLiquidationSignalSubscription = false

    /**
     * Keyed by (kClass, WebSocket param value). Holds each param with hasSend, so a value is
     * fetched at most once until hasSend is reset.
     */
    private val additionParamMap by lazy {
        ConcurrentHashMap<Pair<KClass<*>, String>, AdditionSendStatus>()
    }

    /**
     * Returns an empty stream for no classes, the single stream unchanged for one class, and
     * otherwise merges the per-class streams so their events interleave.
     */
    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        if (klass.isEmpty()) {
            return Flowable.empty()
        }

        // One Flowable is built per class, so the list size equals klass.size.
        return getChannelEvent(klass, params).let {
            if (it.size == 1)
                it.first()
            else
                Flowable.merge(it)
        }
    }

    private fun getChannelEvent(
        kClasses: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): List<Flowable<ChannelEvent>> {
        // params is read by index, so it needs at least as many entries as kClasses, otherwise the
        // index lookup throws. Classes whose configuration is not Additional contribute an empty
        // stream.
        return kClasses.mapIndexed { index, kClass ->
            val configuration = kClassToConfigurationMap[kClass]
            if (configuration is SubscriptionConfiguration.Additional) {
                val historyParam = params[index]
                val dataManager = eventDataManagerMap[kClass] as? MultipleDataManager
                if (dataManager != null) {
                    // Each param with non-empty latest data becomes one Output. Example: three
                    // params where only two have cached data give two Outputs, emitted in param
                    // order.
                    val outputDataList = historyParam.mapNotNull { param ->
                        dataManager.getLatestData(
                            typeName = configuration.dataType,
                            param = param
                        ).takeIf { it.isNotEmpty() }?.let { data ->
                            ChannelEvent.Message.Output(
                                dataType = configuration.dataType,
                                collection = data
                            )
                        }
                    }.toTypedArray()

                    // startWithArray emits the cached snapshot to each subscriber before the live
                    // handler events.
                    if (outputDataList.isNotEmpty()) {
                        getHandlerEvent(kClass, configuration, historyParam).startWithArray(
                            *outputDataList
                        )
                    } else {
                        getHandlerEvent(kClass, configuration, historyParam)
                    }
                } else {
                    getHandlerEvent(kClass, configuration, historyParam)
                }
            } else {
                Flowable.empty()
            }
        }
    }

    private fun getHandlerEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional,
        historyParam: Array<IHistoryParam>
    ): Flowable<ChannelEvent> {
        // Read inside doOnSubscribe below. Because the lambda captures the variable itself, the
        // value seen there is the one set when the stream was first created.
        var hasAddHistoryFetchChecker = false

        // 去除重複的param
        val keySet = mutableSetOf<String>()
        val historyParamList = buildList {
            historyParam.forEach {
                // Params are deduplicated by their Multiple key, and the first occurrence wins.
                // The filter on the shared stream matches the keys registered by every caller of
                // this dataType.
                if (keySet.add(it.getParam(Api.Multiple))) {
                    add(it)
                }
            }
        }
        // Registration runs before the cached stream is looked up, so a later caller's keys also
        // widen the filter of an already existing stream.
        handlerKeyMap.getOrPut(configuration.dataType) { ConcurrentHashMap.newKeySet() }.addAll(keySet)

        val handlerEvent = handlerEventMap
            .getOrPut(configuration.dataType) {

                // Set only when this call creates the stream. The first subscription then calls
                // fetchHistory with ignoreCacheCompare = true, so it goes straight to
                // fetchAdditionMultiple and skips the local cache.
                hasAddHistoryFetchChecker = true

                // The shared stream is cached per dataType. Its filter passes the keys registered
                // by every caller of that dataType. The map below narrows the output to this
                // caller's params.
                channelEvent.filter {
                    // Passes a Base event of this dataType when any parsed value starts with any
                    // registered key. Example: key "AB" lets a value "ABC1" through, but not
                    // "XAB".
                    it is ChannelEvent.Message.Base
                            && it.dataType == configuration.dataType
                            && configuration.parser.toOrigin(it).let { values ->
                        values.isNotEmpty() && handlerKeyMap[configuration.dataType].orEmpty().any { key ->
                            values.any { value -> value.startsWith(key) }
                        }
                    }
                }.doOnSubscribe {
                    debugLog("historyParam, subscribe $kClass")
                    HandlerEventSubscriber(this, configuration, kClass, historyParam).accept(it)
                    checkOrCreateDataManager(kClass, configuration)
                    // historyParam here is the creating caller's array. Params added by later
                    // callers are fetched through checkOrFetchHistory instead.
                    fetchHistory(configuration, historyParam, hasAddHistoryFetchChecker)
                }.doOnCancel {
                    debugLog("historyParam, cancel $kClass")
                    // Cancelling the shared stream drops the data manager, so the next
                    // subscription recreates it in checkOrCreateDataManager.
                    eventDataManagerMap.remove(kClass)
                }.share()
            }.let { it as Flowable<ChannelEvent> }

        // For a stream that already existed, the fetch waits for all four processors to have
        // subscribers and then passes through the liquidation-signal and reference gating.
        if (!hasAddHistoryFetchChecker) {
            doAfterDataFlowHasSubscribers {
                checkOrFetchHistory(
                    kClass = kClass,
                    configuration = configuration,
                    params = historyParam
                )
            }
        }

        // Narrows each Base event to this caller's deduplicated params. An event matching only
        // another caller's key becomes an Output with an empty collection rather than being
        // removed. Other event kinds pass unchanged.
        return handlerEvent.map { channelEvent ->
            when (channelEvent) {
                is ChannelEvent.Message.Base -> {
                    ChannelEvent.Message.Output(
                        dataType = configuration.dataType,
                        collection = listOf(channelEvent).filter { base ->
                            configuration.parser.toOrigin(base).any { value ->
                                historyParamList.any { param -> value.startsWith(param.getParam(Api.Multiple)) }
                            }
                        }
                    )
                }
                else -> channelEvent
            }
        }
    }

    internal fun getReferenceChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration,
        params: Array<IHistoryParam>
    ): Flowable<ChannelEvent> {
        // Keyed by target. If two params share a target, the later one in params replaces the
        // earlier.
        val targetHistoryParamMap = params.map { param ->
            param.target to param
        }.toMap()

        // getOrPut runs the builder only once per dataType, so kClass, configuration and this
        // target map are fixed by the first caller. Later callers reuse that stream.
        return referenceEventMap.getOrPut(configuration.dataType) {
            // Any strategy other than CacheStrategy.Non causes each received reference message to
            // be saved.
            val cache = configuration.cacheStrategy !is CacheStrategy.Non

            referenceEvent.filter {
                it is ChannelEvent.Message.Base
            }.cast(ChannelEvent.Message::class.java)
                .map { event ->
                    val message = event as ChannelEvent.Message.Base

                    // The save is launched on ioScope and not awaited, so emission does not wait
                    // for it and its failures do not reach this stream.
                    if (cache) {
                        ioScope.launch {
                            saveReferenceDataToCache(
                                targetKClass = kClass,
                                configuration = configuration,
                                event = message,
                                typeParamMap = targetHistoryParamMap
                            )
                        }
                    }

                    // Emits the message only when its target is one of the captured params. The
                    // list wrapping, the non-empty filter and first() together drop every other
                    // message.
                    listOfNotNull(
                        targetHistoryParamMap[configuration.targetFinder.getTarget(message)]?.let {
                            ChannelEvent.Message.Output(
                                dataType = configuration.dataType,
                                collection = listOf(message)
                            )
                        }
                    )
                }.filter {
                    it.isNotEmpty()
                }.map {
                    it.first()
                }.cast(ChannelEvent::class.java).share()
        }.let { it as Flowable<ChannelEvent> }
    }

    /**
     * 收到參考資料後，將本筆資料儲存至快取中
     */
    internal suspend fun saveReferenceDataToCache(
        targetKClass: KClass<*>,
        configuration: SubscriptionConfiguration,
        event: ChannelEvent.Message.Base,
        typeParamMap: Map<String, IHistoryParam>
    ) = withContext(ioDispatcher) {

        // Only Additional configurations whose recover is Recover.Multiple with a referenceType
        // are cached. This also makes the Additional cast further down hold.
        val additionalRecover =
            (configuration as? SubscriptionConfiguration.Additional)?.recover as? Recover.Multiple
                ?: return@withContext

        val referenceType = additionalRecover.referenceType ?: return@withContext

        val referenceConvertType = ReferenceConverter.Support(
            from = referenceType,
            to = targetKClass
        )

        val converter = referenceConverterMap[referenceConvertType] ?: return@withContext

        // A DoNothingReferenceConverter leaves the event as is, so it is parsed with the reference
        // type's own parser and target finder. Any other converter produces an event of the target
        // type, parsed with this configuration.
        val eventData = if (converter is DoNothingReferenceConverter) {

            val referenceConfiguration =
                kClassToConfigurationMap[referenceType] ?: return@withContext

            Pair(
                referenceConfiguration.parser.toOrigin(data = event),
                referenceConfiguration.targetFinder.getTarget(event)
            )
        } else {
            val convertedEvent = converter.convert(data = event)

            Pair(
                configuration.parser.toOrigin(data = convertedEvent),
                configuration.targetFinder.getTarget(convertedEvent)
            )
        }

        val valueList = eventData.first
        val target = eventData.second

        // Only targets belonging to one of the subscribed params are saved. The param supplies the
        // cache suffix.
        val param = typeParamMap[target] ?: return@withContext

        // 若target不同，則不儲存至快取
        if (target != param.target) {
            return@withContext
        }

        val cacheExpiredTime = getCacheExpiredTime(configuration)

        // Example: for a Recover.Multiple recover and a param whose Multiple value is "K1", the
        // suffix is "MultipleK1".
        val suffix = getSuffix(
            configuration = configuration as SubscriptionConfiguration.Additional,
            param = param
        )

        // All parsed values of one event are stored as a single entry, expiring at the strategy's
        // computed time.
        valueList.saveToAdditionCacheSingle(
            suffix = suffix,
            type = configuration.dataType,
            expiredTime = cacheExpiredTime.timeInMillis,
            version = configuration.version
        )
    }

    /**
     * 將資料儲存至快取中
     */
    private suspend fun List<String>.saveToAdditionCacheSingle(
        suffix: String,
        type: String,
        expiredTime: Long,
        version: Int
    ): List<Long> =
        withContext(operatorDispatcher + NonCancellable) {
            // NonCancellable lets the write finish even if the launching coroutine is cancelled
            // mid-save.
            saveToAdditionCache(
                data = listOf(this@saveToAdditionCacheSingle),
                suffix = suffix,
                type = type,
                expiredTime = expiredTime,
                version = version
            )
        }

    /**
     * 取得歷史資料的flow
     */
    internal fun getHistoryChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration,
        params: Array<IHistoryParam>
    ): Flowable<ChannelEvent> {
        // Cached per dataType, so the kClass and params in the subscribe hook are those of the
        // first caller.
        return historyEventMap.getOrPut(configuration.dataType) {
            historyEvent
                .doOnSubscribe {
                    debugLog("addHistory, subscribe $it")
                    // The data manager must exist before fetchHistory runs so that incoming
                    // history has somewhere to land. This call uses the default ignoreCacheCompare
                    // = false, so the cache may be used.
                    checkOrCreateDataManager(kClass, configuration)
                    fetchHistory(configuration, params)
                }.doOnCancel {
                    // Removing the manager also makes historyEvent drop events while the map is
                    // empty.
                    eventDataManagerMap.remove(kClass)
                }.filter {
                    it.belongsTo(configuration)
                }.share()
        }.let { it as Flowable<ChannelEvent> }
    }

    /**
     * 確認指定[kClass]是否有[eventDataManagerMap]的[DataManager]，
     *
     * 若有，則什麼都不做
     * 若無，則檢查[managerFactoryMap]是否有這個[kClass]對應的[MultipleDataManager.Factory]，
     * 若有，則使用這個[MultipleDataManager.Factory]建立[MultipleDataManager]並存入[eventDataManagerMap]中
     * 若無，則建立[NonCacheMultipleDataManager]並存入[eventDataManagerMap]中
     */
    internal fun checkOrCreateDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // The factory result is used when one is registered and returns non-null, otherwise a
        // NonCacheMultipleDataManager. An existing manager is never replaced.
        if (eventDataManagerMap[kClass] == null) {
            eventDataManagerMap[kClass] = managerFactoryMap[kClass]?.getManager(
                klass = kClass,
                configuration = configuration
            ) ?: NonCacheMultipleDataManager()
        }
    }

    /**
     * 等待各資料流都有訂閱者後再執行[block]
     */
    internal fun doAfterDataFlowHasSubscribers(block: () -> Unit) {
        // The block runs only after all four processors have subscribers, so history results are
        // not emitted before anyone listens.
        doAfterHasSubscribers(
            *arrayOf<FlowableProcessor<*>>(
                channelEventProcessor,
                historyEventProcessor,
                referenceEventProcessor,
                webSocketProvider.processor
            )
        ) {
            block()
        }
    }

    /**
     * 檢查與維護從云端取得的Addition歷史資料
     */
    internal fun checkOrFetchHistory(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration,
        params: Array<IHistoryParam>
    ) {
        // Before the signal subscription, params are only recorded as unsent, keyed by their
        // WebSocket value. onReceiveSubscribe later sends them.
        if (!receiveLiquidationSignalSubscription) {
            params.forEach { param ->
                additionParamMap[Pair(kClass, param.getParam(Api.WebSocket))] =
                    AdditionSendStatus(
                        hasSend = false,
                        param = param
                    )
            }
            return
        }

        // Example: with references [A, LiquidationSignal] and value "X", the param is sent only if
        // (kClass, A, "X") was received. LiquidationSignal always counts as met. A kClass with no
        // reference list is skipped without being recorded.
        val newParams = params.mapNotNull { historyParam ->
            val value = historyParam.getParam(apiEnum = Api.WebSocket)

            val canSendWebSocketRequest = kClassToReferencesMap[kClass]?.all {
                if (it == LiquidationSignal::class) {
                    true
                } else receiveSubscriptionValueMap.containsKey(
                    MultipleReceiveKey(
                        needDataType = kClass,
                        sourceDataType = it,
                        value = value
                    )
                )
            } ?: return@mapNotNull null

            val paramSet = Pair(kClass, value)

            // Recording the param unsent lets checkReferenceSubscriptionStatus send it once its
            // missing reference arrives.
            if (!canSendWebSocketRequest) {
                additionParamMap[paramSet] = AdditionSendStatus(
                    hasSend = false,
                    param = historyParam
                )

                return@mapNotNull null
            }

            val sendValueData = additionParamMap[paramSet]

            // Skips values already fetched, so repeated calls for the same value fetch once.
            if (sendValueData?.hasSend == true) {
                return@mapNotNull null
            }

            historyParam
        }.toTypedArray()

        if (newParams.isEmpty()) {
            return
        }

        // The fetch is issued for the whole batch before anything is marked sent.
        fetchHistory(
            configuration = configuration,
            historyParam = newParams,
            ignoreCacheCompare = false
        )

        // Marking happens after fetchHistory returns. The fetches themselves run asynchronously on
        // ioScope.
        newParams.forEach { newParam ->
            val sentValue = newParam.getParam(apiEnum = Api.WebSocket)
            val key = Pair(kClass, sentValue)

            additionParamMap[key] = AdditionSendStatus(
                hasSend = true,
                param = newParam
            )
        }
    }

    /**
     * 依據[configuration]的[SubscriptionConfiguration.Additional.recoverType]發起歷史資料
     *
     * 發起歷史資料會依據快取策略決定呼叫[fetchLocalCacheAndGetOtherQueryMultiple]或[fetchAdditionMultiple]
     */
    internal fun fetchHistory(
        configuration: SubscriptionConfiguration,
        historyParam: Array<IHistoryParam>,
        ignoreCacheCompare: Boolean = false
    ) {
        // Only MULTIPLE recovery with an Additional configuration fetches anything. Any other
        // combination does nothing.
        when (configuration.recoverType) {
            Information.Recover.MULTIPLE -> {
                if (configuration is SubscriptionConfiguration.Additional) {
                    historyParam.forEach { param ->
                        fetchHistoryMultiple(
                            configuration = configuration,
                            param = param,
                            ignoreCacheCompare = ignoreCacheCompare
                        )
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * 取得快取鍵值的後綴
     */
    internal fun getSuffix(
        configuration: SubscriptionConfiguration.Additional,
        param: IHistoryParam
    ): String {
        // The recover type name plus the param's Multiple value form the per-param cache key, as
        // in saveReferenceDataToCache.
        return configuration.recover::class.simpleName + param.getParam(Api.Multiple)
    }

    /**
     * 取得資料快取的到期日期
     */
    internal suspend fun getCacheExpiredTime(configuration: SubscriptionConfiguration) =
        withContext(
            context = operatorDispatcher
        ) {
            // The expiry is computed from the current Taiwan time and the configuration's cache
            // strategy.
            cacheTimeCalculator.getExpiredTime(
                nowTime = CalendarUtil.getTaiwanTime(),
                strategy = configuration.cacheStrategy
            )
        }

    /**
     * 實際發起歷史資料的Function
     *
     * @param ignoreCacheCompare 是否忽略快取的比較
     */
    private fun fetchHistoryMultiple(
        configuration: SubscriptionConfiguration.Additional,
        param: IHistoryParam,
        ignoreCacheCompare: Boolean = false
    ) {
        // Each param gets its own coroutine on ioScope, so the caller does not wait and the
        // fetches for different params may overlap.
        ioScope.launch {
            val now = CalendarUtil.getTaiwanTime()
            val suffix = getSuffix(configuration, param)

            // ignoreCacheCompare = true forces the remote path whatever checkCacheStrategy
            // returns.
            val containsKey = checkCacheStrategy(
                suffix = suffix,
                configuration = configuration,
                nowTime = now
            ) && !ignoreCacheCompare

            if (containsKey) {
                fetchLocalCacheAndGetOtherQueryMultiple(param, configuration, now)
            } else {
                fetchAdditionMultiple(configuration, param)
            }
        }
    }

    internal suspend fun getOtherQuery(
        configuration: SubscriptionConfiguration.Additional,
        param: IHistoryParam
    ) {
        GetOtherQueryCoroutine(this@MultipleCacheHandler, param, configuration)()
    }

    final override fun refreshAdditionData(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // Existing data is cleared before the refetch, and cleared even when no params are found
        // below.
        eventDataManagerMap[kClass]?.onDataClear()

        // The params come from the subscription entry's (result, param) pairs, using the second
        // element. A missing entry yields an empty array.
        val historyParam = subscriptionMap[configuration.dataType]
            ?.subscribeParamWithResult
            ?.map {
                it.second
            }
            ?.toTypedArray()
            ?: emptyArray()

        if (historyParam.isEmpty()) {
            return
        }

        // For Additional configurations the queries run one after another inside a single
        // coroutine. Other configurations do nothing.
        ioScope.launch {
            if (configuration is SubscriptionConfiguration.Additional) {
                historyParam.forEach { param ->
                    getOtherQuery(configuration = configuration, param = param)
                }
            }
        }
    }

    override fun onReceiveData(data: List<ChannelEvent.Message.Base>) {
        super.onReceiveData(data)
        // After the base handling, every message except "ILiquidationSignal" is forwarded to
        // referenceEventProcessor.
        data.forEach { message ->
            if (message.dataType != "ILiquidationSignal") {
                referenceEventProcessor.onNext(message)
            }
        }
    }

    /**
     * [needKClass] 收到訂閱訊息的請求方
     *
     * [sourceKClass] 訂閱訊息的來源方
     */
    override fun onReceiveSubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        subscription: ChannelEvent.Subscription.Subscribe
    ) {
        // The signal subscription opens the gate and rechecks every recorded WebSocket value
        // against this source.
        if (subscription.dataType == "ILiquidationSignal") {
            receiveLiquidationSignalSubscription = true

            val values = additionParamMap.values.toList().map { status ->
                status.param.getParam(apiEnum = Api.WebSocket)
            }.toTypedArray()

            checkReferenceSubscriptionStatus(
                needKClass = needKClass,
                sourceKClass = sourceKClass,
                values = *values
            )

            return
        }

        // Records that this (need, source, value) reference arrived, which canSendWebSocketRequest
        // checks in both gating paths.
        val receiveKey = MultipleReceiveKey(
            needDataType = needKClass,
            sourceDataType = sourceKClass,
            value = subscription.value
        )
        receiveSubscriptionValueMap[receiveKey] = Any()

        val configuration = kClassToConfigurationMap[sourceKClass]

        // Only subscriptions that belong to the source configuration and the current send-value
        // set trigger a check, and only for this one value.
        if (configuration != null && subscription.belongsTo(configuration, getSendValueSet())) {
            checkReferenceSubscriptionStatus(
                needKClass = needKClass,
                sourceKClass = sourceKClass,
                values = *arrayOf(subscription.value)
            )
        }
    }

    /**
     * [needKClass] 收到歷史資料的kClass
     *
     * [sourceKClass] 來自串流的kClass
     *
     * [values] 需檢查的定位點
     */
    private fun checkReferenceSubscriptionStatus(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        vararg values: String
    ) {
        // Nothing is sent before the signal subscription. The pending params stay in
        // additionParamMap.
        if (!receiveLiquidationSignalSubscription) {
            return
        }

        // The source must be one of needKClass's references, and the configuration must be
        // Additional.Normal.
        val referenceList = kClassToReferencesMap[needKClass] ?: return
        if (!referenceList.contains(sourceKClass)) {
            return
        }

        val configuration =
            kClassToConfigurationMap[needKClass] as? SubscriptionConfiguration.Additional.Normal
                ?: return

        values.mapNotNull { value ->
            // A subscription only triggers sends for values whose non-signal references have
            // all arrived.
            val canSendWebSocketRequest = referenceList.filter {
                it != LiquidationSignal::class
            }.all {
                receiveSubscriptionValueMap.containsKey(
                    MultipleReceiveKey(
                        needDataType = needKClass,
                        sourceDataType = it,
                        value = value
                    )
                )
            }

            if (!canSendWebSocketRequest) {
                return@mapNotNull null
            }

            val key = Pair(needKClass, value)
            // Values with no recorded param are dropped. Only recorded, unsent ones go on to be
            // fetched.
            additionParamMap[key]?.let { status ->
                value to status
            }
        }.filter {
            !it.second.hasSend
        }.takeIf {
            it.isNotEmpty()
        }?.let { value ->
            doAfterDataFlowHasSubscribers {
                val historyParams = value.map {
                    it.second.param
                }

                // The pending params are fetched together once the data flows have subscribers.
                // They are then marked sent so that later checks skip them.
                fetchHistory(
                    configuration = configuration,
                    historyParam = historyParams.toTypedArray(),
                    ignoreCacheCompare = false
                )

                value.forEach { (paramValue, status) ->
                    val key = Pair(needKClass, paramValue)
                    additionParamMap[key] = status.copy(
                        hasSend = true
                    )
                }
            }
        }
    }

    /**
     * Builds the WebSocket values of all recorded params, sent or not, with duplicates merged.
     */
    private fun getSendValueSet(): Set<String> {
        return additionParamMap.values.toList().map { status ->
            status.param.getParam(apiEnum = Api.WebSocket)
        }.toSet()
    }

    /**
     * [needKClass] 不再收到歷史資料的kClass
     *
     * [sourceKClass] 取消訂閱訊息的來源方
     */
    override fun onReceiveUnsubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        unSubscription: ChannelEvent.Subscription
    ) {
        // Losing the signal closes the gate and marks every recorded param unsent, so all of them
        // are refetched after the next signal subscription.
        if (unSubscription.dataType == "ILiquidationSignal") {
            receiveLiquidationSignalSubscription = false
            val newMap = additionParamMap.map { (key, value) ->
                key to value.copy(
                    hasSend = false
                )
            }.toMap()

            additionParamMap.clear()
            additionParamMap.putAll(newMap)

            return
        }

        // Forgetting the arrival means later checks for this value fail until the reference
        // subscribes again.
        val receiveKey = MultipleReceiveKey(
            needDataType = needKClass,
            sourceDataType = sourceKClass,
            value = unSubscription.value
        )
        receiveSubscriptionValueMap.remove(receiveKey)

        val configuration = kClassToConfigurationMap[sourceKClass]

        // While the gate is open, an unsubscribed source value is marked unsent, so its next
        // subscription fetches it again.
        if (configuration != null && unSubscription.belongsTo(configuration, getSendValueSet())) {
            val key = Pair(needKClass, unSubscription.value)

            if (receiveLiquidationSignalSubscription) {
                additionParamMap[key]?.copy(
                    hasSend = false
                )?.let {
                    additionParamMap[key] = it
                }
            }
        }
    }

    /**
     * Close resets all gating state: the gate, every reference arrival and every hasSend flag. The
     * params themselves are kept.
     */
    override fun onReceiveClose() {
        receiveLiquidationSignalSubscription = false
        receiveSubscriptionValueMap.clear()

        val newMap = additionParamMap.map { (key, value) ->
            key to value.copy(
                hasSend = false
            )
        }.toMap()

        additionParamMap.clear()

        if (newMap.isEmpty()) {
            return
        }

        additionParamMap.putAll(newMap)
    }

    internal fun debugLog(
        message: String
    ) {
        // Logging is controlled by the private DEBUG flag, which is false here.
        if (DEBUG) {
            Log.d(
                DEBUG_TAG,
                message
            )
        }
    }

    companion object {
        private var DEBUG = false

        private const val DEBUG_TAG = "MultipleCache"

        private const val TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME = 30_000L

        internal var MULTIPLE_CACHE_DEBUG = false
    }
}
