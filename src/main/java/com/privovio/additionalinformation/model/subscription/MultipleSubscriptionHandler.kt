/*
 * Builds merged event streams for several subscription types, each with several parameters, on top
 * of one WebSocket connection. Each data type gets one shared stream. Every caller adds its own
 * filter for its parameters, and cached latest data is sent ahead of live pushes. A per-type entry
 * in subscriptionMap records, for each WebSocket key, whether its subscribe succeeded. When the
 * status stream reports a success, the code creates a data manager for the class and then loads
 * history, either from the remote source or from the local cache depending on the cache strategy.
 * When the last subscriber of the status stream cancels, the code unsubscribes the successful keys
 * and clears every per-type cache.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.ext.toChannelEvent
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.datamanager.NonCacheMultipleDataManager
import com.privovio.additionalinformation.model.json.JsonParser
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.HistoryParamSimpleImpl
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.ISubscribeChannel
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.WebSocketEvent
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 訂閱對應的 handler，並且透過 [WebSocketProvider] 管理 WebSocket 的 subscribe 跟 unsubscribe
 *
 * 支持訂閱數据包含含有多個参数
 *
 * @property managerFactoryMap Map<KClass<*> (订阅对象的 Class) , MultipleDataManager.Factory>
 * @property jsonParser JsonParser
 */
abstract class MultipleSubscriptionHandler internal constructor(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
    private val managerFactoryMap: Map<KClass<*>, MultipleDataManager.Factory>,
    private val jsonParser: JsonParser,
    operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : CacheHandler(
    webSocketProvider = webSocketProvider,
    webImpl = webImpl,
    apiParam = apiParam,
    kClassToConfigurationMap = kClassToConfigurationMap,
    eventDataManagerMap = eventDataManagerMap,
    strategyDao = strategyDao,
    additionDao = additionDao,
    operatorDispatcher = operatorDispatcher,
    ioDispatcher = ioDispatcher
) {

    /**
     * 存放 [ChannelEvent] ([SubscriptionConfiguration.dataType]) 跟 [ChannelEvent] 的 Map
     */
    private val statusChannelEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent>> by lazy {
        // One status stream per dataType, created on first request and shared by later callers of
        // the same type. The stream's cancel action removes this entry, so the next request builds
        // a fresh chain with fresh hooks.
        ConcurrentHashMap<String, Flowable<ChannelEvent>>()
    }

    /**
     * 存放資料來源為 推播 的 [ChannelEvent] ([SubscriptionConfiguration.dataType]) 跟 [ChannelEvent] 的 Map
     */
    private val realTimeChannelEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> by lazy {
        // One real-time stream per dataType. Its entry is not removed by its own chain but by the
        // status stream's cancel action, together with the other per-type caches.
        ConcurrentHashMap<String, Flowable<ChannelEvent.Message>>()
    }

    /**
     * 歷史資料 [ChannelEvent] 的來源
     */
    private val historyEvent: Flowable<ChannelEvent> by lazy {
        // A single history stream shared by every type. HistoryEventMapper turns each event from
        // historyEventProcessor into a pair, only pairs whose first value is true pass, and their
        // second value is emitted. getHistoryChannelEvent then narrows this stream per dataType.
        historyEventProcessor.map(HistoryEventMapper(HistoryEventScope(this, eventDataManagerMap)))
            .filter { it.first }.map { it.second }
    }

    /**
     * klass and params are parallel arrays: params[i] holds the parameters for klass[i], so params
     * must have at least as many entries as klass. An empty klass returns an empty stream without
     * touching any map. One class returns its stream as is, and two or more are merged, so events
     * of all types interleave in arrival order.
     */
    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        if (klass.isEmpty()) {
            return Flowable.empty()
        }
        val flowList = getChannelEvent(klass, params)
        return if (flowList.size == 1) {
            flowList.first()
        } else {
            Flowable.merge(flowList)
        }
    }

    private fun getChannelEvent(
        klass: Array<KClass<*>>,
        paramArray: Array<Array<IHistoryParam>>
    ): List<Flowable<ChannelEvent>> {
        // A class whose configuration is missing or is not RealTime falls to the else branch and
        // contributes an empty stream, which keeps the list the same length as klass.
        return klass.mapIndexed { index, s ->
            when (val configuration = kClassToConfigurationMap[s]) {
                is SubscriptionConfiguration.RealTime -> {

                    // LiquidationSignal 的数据类型不在此处订阅
                    if (configuration.dataType == kClassToConfigurationMap[LiquidationSignal::class]?.dataType) {
                        // The check compares dataType values, so any class whose configuration
                        // shares LiquidationSignal's dataType is also skipped here.
                        return@mapIndexed Flowable.empty()
                    }

                    // 取得历史资料筛选用的资料管理员与清单
                    val dataManager: MultipleDataManager? = eventDataManagerMap[s] as? MultipleDataManager
                    // Without a MultipleDataManager for this class, realTimeData ends up as an
                    // empty list and only live events are sent.
                    val params = paramArray[index]

                    // 根据历史资料筛选用的资料管理员与清单，获取符合的实时推播资料
                    val realTimeData = dataManager?.let {
                        // Each target is asked for the manager's latest cached data, and targets
                        // with nothing cached are dropped by mapNotNull. Example: three params
                        // with data cached for two of them yield two events that are sent first.
                        params
                            .mapNotNull { target ->
                                managerRealTimeData(
                                    dataManager = it,
                                    configuration = configuration,
                                    target = target
                                )
                            }
                    }.orEmpty()

                    // 接收 WebSocket 推播来源信息并检查资料是否符合
                    getHandlerEvent(
                        kClass = s,
                        configuration = configuration,
                        params = params
                    ).run {
                        // startWithArray prepends the cached events, so a subscriber sees the last
                        // known values before any live push. With nothing cached, the stream is
                        // returned unchanged.
                        if (realTimeData.isNotEmpty()) {
                            // 先传送实时推播
                            startWithArray(*realTimeData.toTypedArray())
                        } else {
                            this
                        }
                    }
                }

                else -> Flowable.empty()
            }
        }
    }

    /**
     * 取得此 dataType 共用的事件流，並只保留符合 [params] 的事件
     */
    private fun getHandlerEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<IHistoryParam>
    ): Flowable<ChannelEvent> {

        // 此 dataType 的事件流是否為這次新建立
        var isNewHandlerEvent = false

        // The getOrPut lambda runs only when no stream exists yet for this dataType, and only then
        // is isNewHandlerEvent set. Because of share(), the subscribe hook runs when the first
        // subscriber connects upstream and the cancel hook runs when the last one leaves. Both
        // hooks keep the kClass, params and flag of the call that created the entry.
        val flowable = handlerEventMap.getOrPut(configuration.dataType) {
            isNewHandlerEvent = true
            channelEvent.filter { channelEvent ->
                channelEvent.belongsTo(configuration)
            }.doOnSubscribe {
                GetHandlerEventSubscribeConsumer(this, isNewHandlerEvent, configuration, kClass, params).accept(it)
            }.doOnCancel {
                GetHandlerEventCancelAction(this, isNewHandlerEvent, configuration, kClass, params).run()
            }.share()
        }
        // 事件流已存在時，補訂閱這次新增的參數
        if (!isNewHandlerEvent) {
            // When the stream for this dataType already exists, its creation hooks will not run
            // again. This call's params are therefore registered through subscribeOtherParam,
            // passed as a callback to doAfterHasSubscribers together with the channel, history and
            // WebSocket processors.
            doAfterHasSubscribers(
                *arrayOf(
                    channelEventProcessor,
                    historyEventProcessor,
                    webSocketProvider.processor
                )
            ) {
                subscribeOtherParam(configuration = configuration, params = params)
            }
        }
        // These sets come from this call's params only. Each caller gets its own map and filter on
        // top of the shared stream, so two callers of one dataType with different targets each
        // receive only events that GetHandlerEventMapper marks as matching their own sets.
        val targets = params.map { it.target }.toSet()
        val webSocketParams = params.map { it.getParam(Api.WebSocket) }.toSet()
        return flowable.map { event ->
            GetHandlerEventMapper<Any, Any>(
                configuration = configuration,
                distinctTargets = targets,
                subscribeValueSet = webSocketParams
            ).apply(event)
        }.filter { (isMatch, _) ->
            isMatch
        }.map { (_, event) -> event }
    }

    /**
     * Adds only params whose WebSocket key is not yet recorded for this dataType. If the socket is
     * connected, each new key is subscribed and stored with the result of subscribe; otherwise it
     * is stored as false. Example: the record holds A=true and params are A and B while connected,
     * so only B is subscribed and the list becomes B=result, A=true.
     */
    private fun subscribeOtherParam(
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<IHistoryParam>
    ) {
        val dataType = configuration.dataType
        val webSocketParamWithResult = subscriptionMap[dataType]
        // Keys are collected whatever their recorded result, so a key stored as false is skipped
        // here and is not retried by this method.
        val alreadySubscribeParam: Set<String> =
            webSocketParamWithResult?.subscribeParamWithResult
                ?.map { it.second.getParam(Api.WebSocket) }
                ?.toSet()
                .orEmpty()
        // 訂閱推播
        val subscribeParamWithResult = params
            .mapNotNull {
                val webSocketKey = it.getParam(Api.WebSocket)
                if (!alreadySubscribeParam.contains(webSocketKey)) {
                    if (webSocketProvider.state.isConnected()) {
                        webSocketProvider.subscribe(
                            subscribeChannel = configuration.subscribeChannel,
                            value = webSocketKey
                        ) to it
                    } else {
                        false to it
                    }
                } else {
                    null
                }
            }

        // With no record yet, a new SubscribeChannel is built. Otherwise the new pairs are put
        // ahead of the old ones, and distinctBy keeps the first pair for each key, which also
        // drops duplicate keys inside params.
        val newWebSocketParam = when (webSocketParamWithResult) {
            null -> SubscribeChannel(
                base = configuration.subscribeChannel,
                subscribeParamWithResult = subscribeParamWithResult
            )

            else -> {
                webSocketParamWithResult.copy(
                    subscribeParamWithResult = (
                            subscribeParamWithResult.asSequence() +
                                    webSocketParamWithResult.subscribeParamWithResult
                            ).distinctBy {
                            it.second.getParam(Api.WebSocket)
                        }.toList()
                )
            }
        }
        subscriptionMap[dataType] = newWebSocketParam
    }

    /**
     * 取得過濾過後的歷史資料 Event, 有做 [ChannelEvent.belongsTo] 過濾
     */
    internal fun getHistoryChannelEvent(configuration: SubscriptionConfiguration.RealTime): Flowable<ChannelEvent> {
        // Cached per dataType in historyEventMap, so every caller of one type shares one filtered
        // and logged history stream. belongsTo keeps only the events of this configuration.
        return historyEventMap.getOrPut(configuration.dataType) {
            historyEvent
                .filter {
                    it.belongsTo(configuration = configuration)
                }
                .channelDebugLog("HistoryDebug", HistoryChannelEventNotBlank).share()
        }
    }

    /**
     * [ChannelEvent] 中的 即時推播 資料
     */
    internal fun getRealTimeChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        // WebSocket messages are moved to the computation scheduler, parsed with this dataType and
        // jsonParser, and narrowed to this configuration and to RawData. The data manager then
        // decides through isLatestData whether each item is newer. The manager is looked up again
        // for every event, so one created later on subscribe success is picked up from then on.
        return realTimeChannelEventMap.getOrPut(configuration.dataType) {
            webSocketEvent
                .observeOn(Schedulers.computation())
                .filter {
                    it is WebSocketEvent.Message
                }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(
                        typeName = configuration.dataType,
                        parser = jsonParser
                    )
                }
                .filter {
                    it.belongsTo(configuration = configuration)
                }
                .channelDebugLog("realTime", RealTimeChannelEventNotBlank)
                .filter {
                    it is ChannelEvent.Message.RealTime.RawData
                }
                .cast(ChannelEvent.Message.RealTime.RawData::class.java)
                .map {
                    val dataManager = eventDataManagerMap[kClass]
                    var pair: Pair<Boolean, ChannelEvent.Message>? = null
                    if (dataManager != null) {
                        pair = dataManager.isLatestData(it)
                    }
                    // With no manager yet for kClass, a false pair is produced and the event is
                    // dropped by the next filter, so no real-time data passes until a manager
                    // exists.
                    pair ?: (false to ChannelEvent.Message.Base(configuration.dataType))
                }.filter {
                    it.first
                }.map {
                    it.second
                }.share()
        }
    }

    /**
     * 根據 [kClass] and [params]，取得訂閱、取消訂閱狀態的 [ChannelEvent]
     */
    internal fun getStatusChannelEvent(
        kClass: KClass<*>,
        params: Array<IHistoryParam>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent> {
        // Parses WebSocket messages for this configuration, runs the subscribe hook when the first
        // subscriber connects, and records each subscribe result in doOnNext. Only Subscription
        // events are emitted. All of this is shared per dataType, so the kClass and params are
        // those of the first caller.
        return statusChannelEventMap.getOrPut(configuration.dataType) {
            webSocketEvent
                .observeOn(Schedulers.computation())
                .filter {
                    it is WebSocketEvent.Message
                }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(
                        typeName = configuration.dataType,
                        parser = jsonParser
                    )
                }
                .filter {
                    it.belongsTo(configuration = configuration)
                }
                .channelDebugLog("status", StatusChannelEventNotBlank)
                .doOnSubscribe {
                    GetStatusChannelEventSubscribeConsumer(
                        handler = this,
                        configuration = configuration,
                        params = params,
                        kClass = kClass
                    ).accept(it)
                }
                .doOnCancel {
                    // Only keys recorded as true are unsubscribed, and this is done before
                    // subscriptionMap loses the entry. Then all per-type caches and the class's
                    // data manager are removed, so a later subscription starts from an empty
                    // state.
                    subscriptionMap[configuration.dataType]
                        ?.subscribeParamWithResult
                        ?.forEach { (isSuccess, param) ->
                            if (isSuccess) {
                                webSocketProvider.unsubscribe(
                                    subscribeChannel = configuration.subscribeChannel,
                                    value = param.getParam(Api.WebSocket)
                                )
                            }
                        }
                    subscriptionMap.remove(configuration.dataType)
                    statusChannelEventMap.remove(configuration.dataType)
                    realTimeChannelEventMap.remove(configuration.dataType)
                    historyEventMap.remove(configuration.dataType)
                    eventDataManagerMap.remove(kClass)
                }
                .doOnNext {
                    // Bookkeeping runs on every event before the Subscription filter below, so
                    // results are recorded even for events that are not passed on.
                    when (it) {
                        is ChannelEvent.Subscription.Subscribe.Success -> {
                            // A blank value is ignored: no manager, no history fetch and no
                            // record. For a non-blank value, the pair for this key is set to true
                            // by putting it first and letting distinctBy keep it. Example:
                            // X=false, Y=true plus success on X gives X=true, Y=true, where X now
                            // holds a HistoryParamSimpleImpl built from the value.
                            if (it.value.isBlank())
                                return@doOnNext
                            // 抓取历史资料
                            createEventDataManager(kClass = kClass, configuration = configuration)
                            // The manager is created before history is requested, so the real-time
                            // stream's per-event lookup in eventDataManagerMap finds it.
                            // createEventDataManager returns early when one already exists.
                            fetchHistory(
                                configuration = configuration,
                                param = it.value
                            )
                            // 修正此参数传递状态为成功
                            subscriptionMap[configuration.dataType] =
                                subscriptionMap[configuration.dataType]?.let { webSocketParam ->
                                    webSocketParam.copy(
                                        subscribeParamWithResult = (listOf(true to HistoryParamSimpleImpl(it.value)) +
                                                webSocketParam.subscribeParamWithResult)
                                            .distinctBy { pair -> pair.second.getParam(Api.WebSocket) }
                                            .toList()
                                    )
                                } ?: SubscribeChannel(
                                    base = configuration.subscribeChannel,
                                    subscribeParamWithResult = listOf(true to HistoryParamSimpleImpl(it.value))
                                )
                        }

                        is ChannelEvent.Subscription.Subscribe.Failed -> {
                            // On failure, the same merge puts a false pair first, so a key
                            // recorded earlier as true is marked false. A blank value changes
                            // nothing.
                            if (it.value.isBlank())
                                return@doOnNext
                            // 修正此参数传递状态为失败
                            subscriptionMap[configuration.dataType] =
                                subscriptionMap[configuration.dataType]?.let { webSocketParam ->
                                    webSocketParam.copy(
                                        subscribeParamWithResult = (listOf(false to HistoryParamSimpleImpl(it.value)) +
                                                webSocketParam.subscribeParamWithResult)
                                            .distinctBy { pair -> pair.second.getParam(Api.WebSocket) }
                                            .toList()
                                    )
                                } ?: SubscribeChannel(
                                    base = configuration.subscribeChannel,
                                    subscribeParamWithResult = listOf(false to HistoryParamSimpleImpl(it.value))
                                )
                        }

                        else -> Unit
                    }
                }.filter {
                    // Only subscription events pass on, after the subscription bookkeeping above
                    // has run.
                    it is ChannelEvent.Subscription
                }.share()
        }
    }

    /**
     * 觸發 *讓 WebSocket subscribe* 的行為
     */
    internal fun onSubscribe(
        dataType: String,
        params: Array<IHistoryParam>,
        subscribeChannel: ISubscribeChannel
    ) {
        logOnSubscribe(dataType)
        // When connected with no record yet, every param is subscribed and its result is stored.
        val isConnected = webSocketProvider.state.isConnected()
        if (isConnected) {
            val subscribe = subscriptionMap[dataType]
            if (subscribe == null) {
                // 傳送 subscribe event 到 server
                subscriptionMap[dataType] = SubscribeChannel(
                    base = subscribeChannel,
                    subscribeParamWithResult = params.map { param ->
                        webSocketProvider.subscribe(
                            subscribeChannel = subscribeChannel,
                            value = param.getParam(Api.WebSocket)
                        ) to param
                    }
                )
            } else {
                // The old pairs come first, so for a repeated key the old result wins. Then every
                // pair still false is subscribed, which retries earlier failures. Example: old
                // A=true, B=false and params B, C subscribe B and C and keep A. The sequence is
                // lazy, so the subscribe calls happen during toList.
                val oldSubscribeParam = subscribe.subscribeParamWithResult.asSequence()
                subscriptionMap[dataType] = SubscribeChannel(
                    base = subscribeChannel,
                    subscribeParamWithResult =
                    (oldSubscribeParam + params.map {
                        false to it
                    }).distinctBy {
                        it.second.getParam(Api.WebSocket)
                    }.map { pair ->
                        if (!pair.first) webSocketProvider.subscribe(
                            subscribeChannel = subscribeChannel,
                            value = pair.second.getParam(Api.WebSocket)
                        ) to pair.second else pair
                    }.toList()
                )
            }
        } else {
            // When disconnected, nothing is sent. The new params are put first as false, so a key
            // that was true before is marked false and will be subscribed again by a later
            // connected call.
            val oldSubscribeChannel = subscriptionMap[dataType]
            val newSubscribeChannel = oldSubscribeChannel?.run {
                copy(
                    subscribeParamWithResult = (params.map {
                        false to it
                    }.asSequence() + subscribeParamWithResult).distinctBy {
                        it.second.getParam(Api.WebSocket)
                    }.toList()
                )
            } ?: SubscribeChannel(subscribeChannel, params)
            subscriptionMap[dataType] = newSubscribeChannel
        }
    }

    /**
     * The latest data that [dataManager] holds for [target], as one Output; null when it holds none.
     */
    private fun managerRealTimeData(
        dataManager: MultipleDataManager,
        configuration: SubscriptionConfiguration.RealTime,
        target: IHistoryParam
    ): ChannelEvent? = LatestDataFetcher(dataManager, configuration)(target)
        .takeUnless(EmptyCacheChecker)?.let(RealTimeOutputMapper(configuration))

    /**
     * Idempotent: a class that already has a manager keeps it. When no factory is registered for
     * the class, a NonCacheMultipleDataManager is stored instead, so the real-time lookup always
     * finds a manager after this call.
     */
    private fun createEventDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        val mutableManagerMap = eventDataManagerMap
        if (mutableManagerMap[kClass] != null)
            return // Already created
        val managerFactory = managerFactoryMap[kClass]
        val manager = managerFactory?.getManager(
            klass = kClass,
            configuration = configuration
        ) ?: NonCacheMultipleDataManager()
        mutableManagerMap[kClass] = manager
    }

    /**
     * Only Recover.MULTIPLE with a RealTime configuration starts a fetch. Every other recover type
     * or configuration kind does nothing.
     */
    internal fun fetchHistory(
        configuration: SubscriptionConfiguration,
        param: String
    ) {
        when (configuration.recoverType) {
            Information.Recover.MULTIPLE -> {
                if (configuration is SubscriptionConfiguration.RealTime) {
                    fetchHistoryMultiple(
                        configuration = configuration,
                        param = param
                    )
                }
            }

            else -> Unit
        }
    }

    private fun fetchHistoryMultiple(
        configuration: SubscriptionConfiguration.RealTime,
        param: String
    ) {
        // Runs in ioScope without blocking the caller. CacheStrategy.Non always goes to the remote
        // source. Otherwise the local cache is used when checkCacheStrategy accepts the suffix at
        // the current time, and the remote source is used when it does not.
        ioScope.launch {
            if (configuration.cacheStrategy == CacheStrategy.Non) {
                fetchFromRemoteMultiple(
                    configuration = configuration,
                    param = param
                )
                return@launch
            }
            // The same time value is passed to the cache check and to the local read, so both
            // judge freshness at the same instant.
            val nowTime = CalendarUtil.getTaiwanTime()
            val suffix = getSuffix(configuration, param)
            if (!checkCacheStrategy(
                    suffix = suffix,
                    configuration = configuration,
                    nowTime = nowTime
                )
            ) {
                fetchFromRemoteMultiple(
                    configuration = configuration,
                    param = param
                )
            } else {
                fetchFromLocalMultiple(
                    configuration = configuration,
                    nowTime = nowTime,
                    param = param
                )
            }
        }
    }

    /**
     * The cache key suffix joins the subscribeChannel class's simple name and the param. Example:
     * a channel class Foo with param BTC gives FooBTC. For a class without a simple name, Kotlin's
     * nullable string concatenation yields the text null followed by the param.
     */
    internal fun getSuffix(configuration: SubscriptionConfiguration.RealTime, param: String): String =
        configuration.subscribeChannel::class.simpleName + param

    private suspend fun fetchFromRemoteMultiple(
        configuration: SubscriptionConfiguration.RealTime,
        param: String
    ) {
        // The remote fetch runs on operatorDispatcher, and its work is done by
        // FetchFromRemoteMultiple with this handler.
        withContext(operatorDispatcher) {
            FetchFromRemoteMultiple(
                handler = this@MultipleSubscriptionHandler,
                configuration = configuration,
                param = param
            )()
        }
    }

    private suspend fun fetchFromLocalMultiple(
        configuration: SubscriptionConfiguration.RealTime,
        nowTime: Calendar,
        param: String
    ) {
        // Reads rows for the save type built from dataType and the same suffix that the cache
        // check used, limited by time and version, on ioDispatcher. It converts them on
        // operatorDispatcher and pushes them into historyEventProcessor, which feeds historyEvent.
        withContext(ioDispatcher) {
            val localData = additionDao.getAll(
                type = getSaveType(configuration.dataType, getSuffix(configuration, param)),
                time = nowTime.timeInMillis,
                version = configuration.version
            )
            val outputData = withContext(operatorDispatcher) {
                localData.outputData()
            }
            historyEventProcessor.onNext(
                ChannelEvent.Message.History.RealTime(
                    dataType = configuration.dataType,
                    dataCollection = outputData
                )
            )
        }
    }

    /**
     * The ILiquidationSignal data type is skipped. For other types, the class's manager is cleared
     * if one exists, and with no manager nothing happens.
     */
    final override fun refreshAdditionData(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        if (configuration.dataType == "ILiquidationSignal") {
            return
        }
        val eventDataManager = eventDataManagerMap[kClass]
        eventDataManager?.onDataClear()
    }
}
