/*
 * Serves real-time subscription streams per data type, sharing one upstream per data type and
 * tearing it down only after the last subscriber leaves and a delay passes. getChannel resolves
 * each KClass to its configuration, and getHandlerEvent builds a shared flowable. Once the channel
 * event processor has subscribers, that flowable merges three streams: a status stream that sends
 * the websocket subscribe and tracks its result, a real-time stream filtered through the data
 * manager, and, except for ILiquidationSignal, a history stream. A successful subscribe creates
 * the data manager and fetches history from remote or local cache into historyEventProcessor.
 * Per-data-type flowables live in maps keyed by dataType, and cancelling the status stream clears
 * all of them together with the manager.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.ext.toChannelEvent
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.SimpleDataManager
import com.privovio.additionalinformation.model.json.JsonParser
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.ISubscribeChannel
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.WebSocketEvent
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * 簡約模式的訂閱
 * 最後一個訂閱取消後,subscription map 才會移除並退訂
 */
internal abstract class SimpleSubscriptionHandler(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
    private val jsonParser: JsonParser,
    operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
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
     * Cached status flowables keyed by dataType, so every handler stream of one data type reuses a
     * single subscribe and unsubscribe lifecycle; entries are removed in the status stream's
     * doOnCancel.
     */
    private val statusChannelEventMap by lazy {
        ConcurrentHashMap<String, Flowable<ChannelEvent>>()
    }

    /**
     * Cached real-time message flowables keyed by dataType; cleared together with the status entry
     * when the status stream is cancelled.
     */
    private val realTimeChannelEventMap by lazy {
        ConcurrentHashMap<String, Flowable<ChannelEvent.Message>>()
    }

    /**
     * History events are passed through the data manager of their data type, so a fetched batch
     * reaches subscribers only when isLatestData accepts it.
     */
    private val historyEvent: Flowable<ChannelEvent> by lazy {
        historyEventProcessor.map { event ->
            if (event is ChannelEvent.Message.History.RealTime) {
                // Resolves the manager via dataType to KClass; when there is none, the event
                // passes unchanged as Pair(true, event).
                dataTypeToKClassMap[event.dataType]
                    ?.let { eventDataManagerMap[it] }
                    ?.isLatestData(event)
                    ?: Pair(true, event)
            } else {
                // Errors and other non-history events always pass; per-type filtering happens
                // later in getHistoryChannelEvent.
                Pair(true, event)
            }
        }.filter { it.first }
            .map { it.second }
    }

    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        // An empty class array yields a stream that completes at once.
        if (klass.isEmpty()) return Flowable.empty()
        val channelEvent = getChannelEvent(klass)
        // A single stream is returned directly rather than wrapped in merge; with several classes,
        // events of all their types interleave in one stream.
        return if (channelEvent.size == 1) {
            channelEvent.first()
        } else {
            Flowable.merge(channelEvent)
        }
    }

    /**
     * 找出各 KClass 所需的event
     */
    private fun getChannelEvent(kClassArray: Array<KClass<*>>): List<Flowable<ChannelEvent>> {
        return kClassArray.map { kClass ->
            val configuration = kClassToConfigurationMap[kClass]
            // A missing configuration or dataType maps to Flowable.empty(), so that class
            // contributes nothing to the merged result.
            val handlerEvent = configuration?.dataType?.let { dataType ->
                if (dataType == "ILiquidationSignal") {
                    // ILiquidationSignal never gets a data manager, so there is no cached snapshot
                    // to replay first.
                    getHandlerEvent(kClass, isLiquidationSignal = true)
                } else {
                    // When the manager already holds latest data, a new subscriber first receives
                    // it as one Output event and then live events; an empty or missing map falls
                    // through to the plain handler stream.
                    eventDataManagerMap[kClass]?.getLatestDataMap()
                        ?.values
                        ?.toList()
                        ?.takeIf {
                            it.isNotEmpty()
                        }
                        ?.let {
                            getHandlerEvent(kClass)
                                .startWith(
                                    ChannelEvent.Message.Output(
                                        dataType = dataType,
                                        collection = it
                                    )
                                )
                        }
                    ?: getHandlerEvent(kClass)
                }
            } ?: Flowable.empty()
            handlerEvent
        }
    }

    /**
     * @param isLiquidationSignal 是否為 ILiquidationSignal
     */
    private fun getHandlerEvent(
        kClass: KClass<*>,
        isLiquidationSignal: Boolean = false
    ): Flowable<ChannelEvent> {
        // Only RealTime configurations have a live stream; any other kind yields an empty
        // flowable.
        val configuration = (kClassToConfigurationMap[kClass] as? SubscriptionConfiguration.RealTime)
            ?: return Flowable.empty()
        // One shared stream per dataType; later callers get the same instance until the delayed
        // cleanup removes it.
        return handlerEventMap.getOrPut(configuration.dataType) {
            // Subscribers read the common channelEventProcessor stream filtered to this
            // configuration, not the merged upstream built below.
            channelEvent.filter {
                it.belongsTo(configuration)
            }.doOnSubscribe {
                // A resubscribe within the delay window cancels the pending teardown, so the
                // existing upstream is kept.
                removeAndCancelDelayJob(configuration.dataType)
                doAfterHasSubscribers(channelEventProcessor) {
                    // Prevents a second upstream subscription when the teardown was cancelled and
                    // the disposable is still registered.
                    if (containsDisposable(configuration.dataType)) return@doAfterHasSubscribers
                    // ILiquidationSignal leaves out the history stream because its subscribe
                    // success never triggers a history fetch.
                    val flowable = if (isLiquidationSignal) {
                        Flowable.merge(
                            getStatusChannelEvent(
                                kClass = kClass,
                                configuration = configuration,
                                isLiquidationSignal = isLiquidationSignal
                            ),
                            getRealTimeChannelEvent(
                                kClass = kClass,
                                configuration = configuration
                            )
                        )
                    } else {
                        Flowable.merge(
                            getStatusChannelEvent(
                                kClass = kClass,
                                configuration = configuration,
                                isLiquidationSignal = isLiquidationSignal
                            ),
                            getRealTimeChannelEvent(
                                kClass = kClass,
                                configuration = configuration
                            ),
                            getHistoryChannelEvent(configuration)
                        )
                    }
                    // Results are pushed into channelEventProcessor, from which the filtered
                    // stream above reads them.
                    flowable.subscribe({
                        channelEventProcessor.onNext(it)
                    }, {
                        // An upstream error becomes an Error event for this dataType instead of
                        // reaching subscribers as an Rx error.
                        channelEventProcessor.onNext(
                            ChannelEvent.Error(
                                dataType = configuration.dataType,
                                throwable = it
                            )
                        )
                    }).also {
                        // Registered under dataType so the delayed cancel can dispose it and
                        // containsDisposable can detect it.
                        it.addDisposable(configuration.dataType)
                    }
                }
            }.doOnCancel {
                // Runs when the last subscriber cancels; the teardown is delayed so a quick
                // resubscribe can reuse the upstream.
                delayOnCancel(configuration.dataType) {
                    removeDisposable(configuration.dataType)
                    // Removing the map entry forces the next getHandlerEvent call to build a fresh
                    // shared stream.
                    handlerEventMap.remove(configuration.dataType)
                }
            }.share()
        }
    }

    internal fun getRealTimeChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        val dataType = configuration.dataType
        return realTimeChannelEventMap.getOrPut(dataType) {
            // Conversion runs on the computation scheduler instead of on the thread that emits
            // websocket events.
            val newFlowable = webSocketEvent.observeOn(Schedulers.computation())
                .filter {
                    it is WebSocketEvent.Message
                }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(
                        typeName = dataType,
                        parser = jsonParser
                    )
                }
                .filter {
                    it.belongsTo(configuration)
                }
                .channelDebugLog(
                    flowName = "realTime"
                ) {
                    it.value.isBlank()
                }
                .filter {
                    // Only raw data messages move on to bufferStream; other message kinds of this
                    // type are dropped here.
                    it is ChannelEvent.Message.RealTime.RawData
                }
                .cast(ChannelEvent.Message.RealTime.RawData::class.java)
            // Shared so the real-time pipeline is subscribed once per dataType whatever the number
            // of consumers.
            bufferStream(
                source = newFlowable,
                kClass = kClass,
                configuration = configuration
            ).share()
        }
    }

    internal fun getStatusChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime,
        isLiquidationSignal: Boolean
    ): Flowable<ChannelEvent> {
        val subscribeChannel = configuration.subscribeChannel
        val dataType = configuration.dataType
        // Each status stream is cached per dataType; its subscription and cancellation drive the
        // websocket subscribe and unsubscribe.
        return statusChannelEventMap.getOrPut(dataType) {
            webSocketEvent.filter {
                it is WebSocketEvent.Message
            }.cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(
                        typeName = configuration.dataType,
                        parser = jsonParser
                    )
                }.filter {
                    it.belongsTo(configuration)
                }.channelDebugLog(flowName = "status") {
                    it.value.isBlank()
                }
                .doOnSubscribe {
                    // For ILiquidationSignal no history stream is merged, so the subscribe waits
                    // only on the channel and websocket processors, not on historyEventProcessor.
                    if (isLiquidationSignal) {
                        doAfterHasSubscribers(
                            channelEventProcessor,
                            webSocketProvider.processor
                        ){
                            onSubscribe(configuration.dataType, subscribeChannel)
                        }
                    } else {
                        // The subscribe request is deferred until the processors the merged stream
                        // reads from have subscribers.
                        doAfterHasSubscribers(
                            channelEventProcessor,
                            historyEventProcessor,
                            webSocketProvider.processor
                        ) {
                            onSubscribe(configuration.dataType, subscribeChannel)
                        }
                    }
                }.doOnCancel {
                    // Unsubscribes from the websocket only when the first recorded result says the
                    // subscribe request was sent.
                    val channel = subscriptionMap[configuration.dataType]
                    val isSubscribe = channel?.subscribeParamWithResult?.firstOrNull()
                    if (isSubscribe?.first == true) {
                        webSocketProvider.unsubscribe(subscribeChannel)
                    }
                    // Clears every per-dataType cache and the data manager, so a later
                    // subscription starts from scratch, including a new history fetch.
                    subscriptionMap -= configuration.dataType
                    statusChannelEventMap.remove(configuration.dataType)
                    realTimeChannelEventMap.remove(configuration.dataType)
                    historyEventMap.remove(configuration.dataType)
                    eventDataManagerMap.remove(kClass)
                }.doOnNext {
                    // Success and Failed events with a non-blank value are ignored here; only
                    // blank-valued ones update subscription state.
                    if (it is ChannelEvent.Subscription.Subscribe.Success) {
                        if (it.value.isNotBlank()) return@doOnNext
                        if (subscribeChannel.dataType != "ILiquidationSignal") {
                            // The manager is created before fetchHistory so historyEvent and
                            // bufferStream can find it; until then bufferStream drops real-time
                            // raw data.
                            createEventDataManager(
                                kClass = kClass,
                                configuration = configuration
                            )
                            fetchHistory(configuration)
                        }
                        // Marks the request as sent, so onSubscribe will not resend it for this
                        // dataType.
                        subscriptionMap[configuration.dataType] = SubscribeChannel(
                            base = subscribeChannel,
                            hasSend = true
                        )
                    } else if (it is ChannelEvent.Subscription.Subscribe.Failed) {
                        if (it.value.isNotBlank()) return@doOnNext
                        // Recording hasSend = false lets a later onSubscribe call retry the
                        // request.
                        subscriptionMap[configuration.dataType] = SubscribeChannel(
                            base = subscribeChannel,
                            hasSend = false
                        )
                    }
                }
                .filter {
                    // Only subscription status events reach the merged stream; messages arrive
                    // through the real-time and history streams.
                    it is ChannelEvent.Subscription
                }
                .share()
        }
    }

    internal fun getHistoryChannelEvent(
        configuration: SubscriptionConfiguration.RealTime,
    ): Flowable<ChannelEvent> {
        // Shared per-dataType view of historyEvent; removed with the other caches when the status
        // stream is cancelled.
        return historyEventMap.getOrPut(configuration.dataType) {
            historyEvent
                .filter {
                    it.belongsTo(configuration)
                }.channelDebugLog(flowName = "HistoryDebug") {
                    it.value.isBlank()
                }
                .share()
        }
    }

    /**
     * 訂閱通道
     *
     * @param realTimeDataType 訂閱的dataType
     * @param subscribeChannel 訂閱事件
     */
    internal fun onSubscribe(
        realTimeDataType: String,
        subscribeChannel: ISubscribeChannel
    ) {
        logOnSubscribe(realTimeDataType)
        val subscriptions = subscriptionMap
        // Without a connection the channel is only recorded as unsent and no request goes out.
        if (webSocketProvider.state.isConnected().not()) {
            subscriptions[realTimeDataType] = SubscribeChannel(
                base = subscribeChannel,
                hasSend = false // 沒連線無法訂閱
            )
            return
        }
        val channel = subscriptions[realTimeDataType]
        // First request for this dataType: send it and remember whether sending succeeded.
        if (channel == null) {
            val isSubscribe = webSocketProvider.subscribe(subscribeChannel)
            subscriptions[realTimeDataType] = SubscribeChannel(
                base = subscribeChannel,
                hasSend = isSubscribe
            )
        } else {
            val isSubscribe = channel.subscribeParamWithResult.firstOrNull()
            // An existing entry is resent only when its first recorded result is false; true or an
            // empty list leaves it untouched, so no duplicate request is sent.
            if (isSubscribe?.first == false) {
                val result = webSocketProvider.subscribe(subscribeChannel)
                subscriptions[realTimeDataType] = SubscribeChannel(
                    base = subscribeChannel,
                    hasSend = result
                )
            }
        }
    }

    private fun bufferStream(
        source: Flowable<ChannelEvent.Message.RealTime.RawData>,
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        // Each raw batch becomes a Pair whose first flag decides whether its second value is
        // emitted.
        return source.map { rawData ->
            if (rawData.dataType == "ILiquidationSignal") {
                val result = rawData.dataCollection.map {
                    val parser = configuration.parser
                    parser.parse(it)
                }
                Pair(
                    first = true,
                    second = ChannelEvent.Message.Output(
                        dataType = rawData.dataType,
                        collection = result
                    )
                )
            } else {
                // Other types go through the manager's isLatestData; without a manager the batch
                // maps to Pair(false, ...) and is dropped.
                eventDataManagerMap[kClass]?.isLatestData(rawData) ?: Pair(
                    first = false,
                    second = ChannelEvent.Message.Output(
                        dataType = configuration.dataType,
                        collection = listOf()
                    )
                )
            }
            }.filter { it.first }
            .map { it.second }
    }

    private fun createEventDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // Creates a manager only when the class has none; an existing manager keeps its data.
        if (eventDataManagerMap[kClass] == null) {
            eventDataManagerMap[kClass] = SimpleDataManager(
                targetFinder = configuration.targetFinder,
                parser = configuration.parser
            )
        }
    }

    /**
     * 拉取資料
     */
    internal fun fetchHistory(configuration: SubscriptionConfiguration) {
        // Only Recover.ALL with a RealTime configuration triggers a fetch; every other recover
        // type does nothing.
        when (configuration.recoverType) {
            Information.Recover.ALL -> {
                if (configuration is SubscriptionConfiguration.RealTime) {
                    fetchHistoryAll(configuration)
                }
            }
            else -> {
            }
        }
    }

    /**
     * 依快取策略從遠端或本地拉取所有資料
     */
    private fun fetchHistoryAll(configuration: SubscriptionConfiguration.RealTime) {
        // Runs asynchronously on ioScope; results arrive later through historyEventProcessor, not
        // as a return value.
        ioScope.launch {
            when (configuration.cacheStrategy) {
                CacheStrategy.Non -> {
                    fetchFromRemote(configuration)
                }
                else -> {
                    // Cache validity is checked against the current Taiwan time, with the
                    // subscribe channel's class simple name as suffix.
                    val taiwanTime = CalendarUtil.getTaiwanTime()
                    val subscribeChannelStringList =
                        configuration.subscribeChannel::class.simpleName.toString()
                    val checkCacheStrategy = checkCacheStrategy(
                        suffix = subscribeChannelStringList,
                        configuration = configuration,
                        nowTime = taiwanTime
                    )
                    // A failed check sends the request to the remote source; a passing one reads
                    // the local cache.
                    if (checkCacheStrategy.not()) {
                        fetchFromRemote(configuration)
                    } else {
                        fetchFromLocal(configuration, taiwanTime)
                    }
                }
            }
        }
    }

    /**
     * 遠端拉取資料
     */
    private suspend fun fetchFromRemote(
        configuration: SubscriptionConfiguration.RealTime
    ): Unit = withContext(ioDispatcher) {
        webImpl.getAll(
            apiParam = apiParam,
            columns = configuration.subscribeChannel.columnNames,
            typeName = configuration.dataType
        ).onSuccess {
            // NonCancellable lets the transformation and cache writes finish even if the calling
            // scope is cancelled midway.
            val historyList = withContext(ioDispatcher + NonCancellable) {
                val result = withContext(operatorDispatcher) {
                    // Prepends the dataType to each row, e.g. row [a, b] for dataType X becomes
                    // [X, a, b].
                    it.map { data ->
                        data.toMutableList().apply { add(0, configuration.dataType) }
                    }
                }
                // With CacheStrategy.Non the rows are returned without being stored.
                when (configuration.cacheStrategy) {
                    CacheStrategy.Non -> return@withContext result
                    else -> {
                        // Expiry is derived from the current Taiwan time and the strategy; the
                        // same calendar feeds both saves, so they share one expiry.
                        val calendar = withContext(operatorDispatcher) {
                            cacheTimeCalculator.getExpiredTime(
                                CalendarUtil.getTaiwanTime(),
                                configuration.cacheStrategy
                            )
                        }
                        // Strategy record and cached rows use the same suffix form that
                        // fetchHistoryAll and fetchFromLocal build from the subscribe channel's
                        // class name.
                        saveToLocalStrategy(
                            expiredTime = calendar,
                            suffix = configuration.subscribeChannel::class.simpleName
                                .toString(),
                            type = configuration.dataType,
                            version = configuration.version
                        )
                        saveToAdditionCache(
                            data = result,
                            suffix = configuration.subscribeChannel::class.simpleName
                                .toString(),
                            type = configuration.dataType,
                            expiredTime = calendar.timeInMillis,
                            version = configuration.version
                        )
                        result
                    }
                }
            }

            // Emitted after caching, then filtered by the data manager in historyEvent.
            historyEventProcessor.onNext(
                ChannelEvent.Message.History.RealTime(
                    dataType = configuration.dataType,
                    dataCollection = historyList
                )
            )
        }.onFailure {
            // Failures become Error events on the history processor, which historyEvent passes on
            // without asking a manager.
            historyEventProcessor.onNext(
                ChannelEvent.Error(
                    dataType = configuration.dataType,
                    throwable = it
                )
            )
        }
    }

    /**
     * 本地拉取資料
     */
    private suspend fun fetchFromLocal(
        configuration: SubscriptionConfiguration.RealTime,
        nowTime: Calendar
    ) {
        withContext(ioDispatcher) {
            val suffix = configuration.subscribeChannel::class.simpleName.toString()
            // Reads rows for this type and suffix, passing the current time in millis and the
            // configuration version.
            val allData = additionDao.getAll(getSaveType(configuration.dataType, suffix), nowTime.timeInMillis, configuration.version)
            val dataList = withContext(operatorDispatcher) {
                allData.map { it.value }
            }
            // Local data is emitted as the same History.RealTime event as remote data, so it goes
            // through the same manager check.
            historyEventProcessor.onNext(
                ChannelEvent.Message.History.RealTime(
                    dataType = configuration.dataType,
                    dataCollection = dataList
                )
            )
        }
    }

    final override fun refreshAdditionData(kClass: KClass<*>, configuration: SubscriptionConfiguration) {
        // ILiquidationSignal never gets a data manager, so there is nothing to clear.
        if (configuration.dataType == "ILiquidationSignal") return
        // Clears the manager's data when one exists; a missing manager is ignored.
        eventDataManagerMap[kClass]?.onDataClear()
    }
}
