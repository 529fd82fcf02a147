/*
 * Builds per-data-type event streams from web socket messages for subscribed targets, on top of
 * the shared state kept by CacheHandler. getChannel turns the requested classes and their params
 * into one stream per real-time type, reusing a shared handler stream per data type and first
 * emitting any data already held by that type's data manager. The status, real-time and history
 * streams are each cached per data type in concurrent maps and shared, so later callers reuse one
 * upstream. Subscribe results are kept in subscriptionMap as (succeeded, param) pairs, and a
 * successful subscribe reply creates the data manager and fetches history from remote or local
 * cache. When the shared status stream loses its last subscriber, the successful subscriptions are
 * unsubscribed and every per-type cache for that data type is dropped.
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
 * 依據 Target 類分類
 *
 */
internal abstract class TargetSubscriptionHandler(
    /**
     * Web socket provider
     *
     */
    webSocketProvider: IWebSocketProvider,

    /**
     * 用戶 web api
     *
     */
    webImpl: AdditionalInformationRevisitWeb,

    /**
     * Api param
     *
     */
    apiParam: MemberApiParam,

    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
    private val jsonParser: JsonParser,
    operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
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
     * 每個訂閱狀態頻道流集合
     *
     * key : [SubscriptionConfiguration.dataType]
     * value : [Flowable]
     *
     */
    private val statusChannelEventMap by lazy {
        // Concurrent map because lookups and inserts happen from caller threads and Rx computation
        // threads; callers pair a get with putIfAbsent, so two racing callers end up with the same
        // stored stream.
        ConcurrentHashMap<String, Flowable<ChannelEvent>>()
    }

    /**
     * 每個即時頻道訂閱流集合
     *
     * key : [SubscriptionConfiguration.dataType]
     * value : [Flowable]
     *
     */
    private val realTimeChannelEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> by lazy {
        // Filled by getRealTimeChannelEvent and cleared for a data type when that type's status
        // stream is cancelled.
        ConcurrentHashMap<String, Flowable<ChannelEvent.Message>>()
    }

    /**
     * Built once on first use, so every history stream per data type shares this one mapped view
     * of historyEventProcessor.
     */
    private val historyEvent by lazy {
        // HistoryEventMapper yields a (keep, event) pair; only pairs whose first value is true
        // pass on, unwrapped to the event.
        historyEventProcessor.map(HistoryEventMapper(HistoryEventScope(this, eventDataManagerMap))).filter { it.first }.map { it.second }
    }

    /**
     * 依據各資料類型取得對應的頻道流，多個時合併為一條流。
     *
     * @param klass 資料類型
     * @param params 各類型的訂閱參數
     * @return 頻道事件流
     */
    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        // No classes means nothing to listen to, so the caller gets a stream that completes at
        // once.
        if (klass.isEmpty()) {
            return Flowable.empty()
        }
        // Yields one stream per class, in order; a non-real-time class or the liquidation type
        // still gives an empty stream at its index.
        val channelEvent = getChannelEvent(klass, params)

        // A single stream is returned as is, which avoids a merge wrapper; for example two classes
        // give two streams that merge interleaves as they emit.
        return if (channelEvent.size == 1) {
            channelEvent.first()
        } else {
            Flowable.merge(channelEvent)
        }
    }

    /**
     * 根據類型建立對應 Flowable，只處理即時流。
     *
     * @param kClassArray Array<KClass<*>>
     * @param paramArray Array<Array<IHistoryParam>>
     * @return List<Flowable<ChannelEvent>>
     */
    private fun getChannelEvent(
        kClassArray: Array<out KClass<*>>,
        paramArray: Array<out Array<IHistoryParam>>
    ): List<Flowable<ChannelEvent>> {
        // params must have at least as many rows as there are classes, since row index matches
        // class index.
        return kClassArray.mapIndexed { index, kClass ->
            when (val config = kClassToConfigurationMap[kClass]) {
                is SubscriptionConfiguration.RealTime -> {
                    val params = paramArray[index]
                    // Real-time configs whose dataType equals the LiquidationSignal config's
                    // dataType get no live stream here.
                    if (config.dataType == kClassToConfigurationMap[LiquidationSignal::class]?.dataType) {
                        return@mapIndexed Flowable.empty<ChannelEvent>()
                    }
                    /**
                     * 是否存在歷史資料
                     */
                    val existData = eventDataManagerMap[kClass]?.let {
                        // Collects, for each param target, the latest item the data manager
                        // already holds; targets with no stored item are skipped.
                        params.mapNotNull { param ->
                            val item = it.getLatestDataMap()[param.target]
                            item
                        }
                    } ?: emptyList()

                    // var because the stream may be wrapped below with a leading cached event.
                    var handlerEvent = getHandlerEvent(kClass, config, params)
                    /**
                     * 倘若有歷史資料則主動推播一次
                     */
                    if (existData.isNotEmpty()) {
                        // New subscribers first get one Output event with the stored items, so
                        // they need not wait for the next web socket push.
                        handlerEvent = handlerEvent.startWith(
                            ChannelEvent.Message.Output(config.dataType, existData)
                        )
                    }
                    handlerEvent
                }

                else -> Flowable.empty<ChannelEvent>()
            }
        }
    }

    /**
     * 根據資料種類取得對應的處理流。
     *
     * @param kClass KClass<*>
     * @param configuration RealTime
     * @param params Array<IHistoryParam>
     * @return Flowable<ChannelEvent>
     */
    private fun getHandlerEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<IHistoryParam>
    ): Flowable<ChannelEvent> {

        // Stays false when a handler stream for this data type is already cached; it becomes true
        // only when a new stream is built in the block below.
        var isExist = false
        val dataType = configuration.dataType
        // The filter, subscribe and cancel hooks are built with the flag already set to true, and
        // share lets all subscribers of this data type use one upstream.
        val handlerEvent = handlerEventMap[dataType] ?: run {
            isExist = true
            /**
             * 過濾出相同類型，且能過濾出訂閱參數 target 的訊息
             */
            val eventObs = channelEvent
                .filter(
                    HandlerEventFilter(this, isExist, configuration, kClass, params)
                )
                .doOnSubscribe(
                    HandlerEventSubscribe(this, isExist, configuration, kClass, params)
                )
                .doOnCancel(
                    HandlerEventCancel(this, isExist, configuration, kClass, params)
                )
                .share()

            // If another thread stored a stream first, that one is used and the new one is
            // dropped.
            handlerEventMap.putIfAbsent(dataType, eventObs) ?: eventObs
        }

        /**
         * DoAfterHasSubscribers 在流有新的訂閱之後才會觸發，避免接流令流初始化
         */
        if (!isExist) {
            // Only when an existing stream is reused: the extra params are subscribed once the
            // three processors have subscribers, so merely asking for the stream does not start
            // them.
            doAfterHasSubscribers(
                *arrayOf(
                    channelEventProcessor,
                    historyEventProcessor,
                    webSocketProvider.processor
                )
            ) {
                subscribeOtherParam(configuration, params)
            }
        }

        // Targets and web socket params of this caller only; the mapper uses them to keep just
        // this caller's events from the shared stream.
        val targetArray = params.map { it.target }.distinct()
        val paramArray =
            params.asSequence().map { it.getParam(Api.WebSocket) }.toSet()
        // The mapper returns a (keep, event) pair, so each caller sees only events that match its
        // own params.
        return handlerEvent
            .map(HandlerEventMapper(configuration, targetArray, paramArray))
            .filter { it.first }
            .map { it.second }
    }

    /**
     * 為已存在的訂閱添加新的訂閱參數，連線中時主動訂閱 web socket。
     *
     * @param configuration RealTime
     * @param params Array<IHistoryParam>
     */
    private fun subscribeOtherParam(
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<IHistoryParam>
    ) {
        // May be null when nothing has been recorded yet for this data type.
        val subscribeChannel = subscriptionMap[configuration.dataType]

        // Web socket params already recorded, whether their subscribe succeeded or failed; these
        // are not subscribed again.
        val previousParam = subscribeChannel?.subscribeParamWithResult?.map {
            it.second.getParam(Api.WebSocket)
        }?.toSet() ?: emptySet()
        val nowParam =
            params.mapNotNull {
                val temp = it.getParam(Api.WebSocket)
                // Only unseen params are handled; for example recorded {"A"} and params A, B while
                // connected subscribe B alone.
                if (!previousParam.contains(temp)) {
                    // When disconnected the param is recorded with false and not sent now.
                    if (webSocketProvider.state.isConnected()) {
                        val isSubscribed = webSocketProvider.subscribe(
                            subscribeChannel = configuration.subscribeChannel,
                            value = temp
                        )
                        Pair(first = isSubscribed, second = it)
                    } else {
                        Pair(first = false, second = it)
                    }
                } else {
                    // Params already recorded are dropped from the new list.
                    null
                }
            }
        // New entries come first and distinctBy keeps the first per web socket param, so in the
        // example the list becomes (result, B), then the old A entry.
        subscriptionMap[configuration.dataType] = subscribeChannel?.copy(
            subscribeParamWithResult = (nowParam.asSequence()
                .plus(subscribeChannel.subscribeParamWithResult))
                .distinctBy {
                    it.second.getParam(Api.WebSocket)
                }
                .toList()
        ) ?: SubscribeChannel(configuration.subscribeChannel, nowParam)
    }

    /**
     * 根據資料種類建立用於訂閱的即時頻道流。
     *
     * @param kClass KClass<*>
     * @param configuration RealTime
     * @return Flowable<ChannelEvent.Message>
     */
    internal fun getRealTimeChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        // Cached per data type, so every class sharing a dataType shares one real-time stream.
        val dataType = configuration.dataType

        val flow = realTimeChannelEventMap[dataType] ?: run {
            // Runs on the computation scheduler, keeps only message events, converts them, keeps
            // those that belong to this config and only raw data, then lets bufferStream pass only
            // data newer than what the manager holds.
            webSocketEvent
                .observeOn(Schedulers.computation())
                .filter { it is WebSocketEvent.Message }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(configuration.dataType, jsonParser)
                }
                .filter { event ->
                    event.belongsTo(configuration)
                }.channelDebugLog("realTime", RealTimeChannelEventNotBlank)
                .filter { it is ChannelEvent.Message.RealTime.RawData }
                .cast(ChannelEvent.Message.RealTime.RawData::class.java)
                .bufferStream(kClass, configuration)
        }.share()

        // Returns whichever stream is stored for the data type, even if another thread stored it
        // first.
        return realTimeChannelEventMap.putIfAbsent(dataType, flow) ?: flow
    }

    /**
     * 取得訂閱結果之流，監聽 web socket 事件並傳遞。
     *
     * @param kClass 資料類型
     * @param params 訂閱參數
     * @param configuration 取得對應訂閱設定
     * @return 符合目標之 web socket 事件
     */
    internal fun getStatusChannelEvent(
        kClass: KClass<*>,
        params: Array<IHistoryParam>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent> {
        val dataType = configuration.dataType

        // share applies only to a newly built stream; a cached one is returned as stored.
        val flow = statusChannelEventMap[dataType] ?: run {
            // Same message pipeline as the real-time stream, but it also records subscribe replies
            // and only subscription events reach subscribers.
            webSocketEvent
                .observeOn(Schedulers.computation())
                .filter { it is WebSocketEvent.Message }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(configuration.dataType, jsonParser)
                }
                .filter { event ->
                    event.belongsTo(configuration)
                }.channelDebugLog("status", StatusChannelEventNotBlank)
                .doOnSubscribe(
                    StatusChannelEventSubscribe(this, configuration, params, kClass)
                )
                .doOnCancel {
                    // share cancels upstream only when its last subscriber leaves, so this cleanup
                    // runs once per data type lifetime.
                    val subscribeChannels = subscriptionMap[configuration.dataType]
                    subscribeChannels?.subscribeParamWithResult?.forEach {
                        // Only params whose subscribe succeeded are unsubscribed on the socket.
                        if (it.first) {
                            webSocketProvider.unsubscribe(
                                configuration.subscribeChannel, it.second.getParam(Api.WebSocket)
                            )
                        }
                    }
                    // Drops every cached stream and the data manager, so the next request rebuilds
                    // them and subscribes again.
                    subscriptionMap.remove(configuration.dataType)
                    statusChannelEventMap.remove(configuration.dataType)
                    realTimeChannelEventMap.remove(configuration.dataType)
                    historyEventMap.remove(configuration.dataType)
                    eventDataManagerMap.remove(kClass)
                }
                .doOnNext { event ->
                    when (event) {
                        is ChannelEvent.Subscription.Subscribe.Success -> {
                            // A blank value carries no targets, so nothing is recorded or fetched.
                            if (event.value.isNotBlank()) {
                                // The reply value is a comma-separated target list; for example
                                // "A,B" yields targets A and B.
                                val target = event.value.split(",")

                                /**
                                 * 建立 event data manager
                                 */
                                createEventDataManager(kClass, configuration)

                                /**
                                 * 取回歷史資料
                                 */
                                fetchHistory(configuration, target.toTypedArray())

                                /**
                                 * 記錄已訂閱的參數
                                 */
                                val subscribeChannel = subscriptionMap[configuration.dataType]
                                // Confirmed targets are stored as true, placed before older
                                // entries and deduplicated by web socket param, so a confirmation
                                // replaces an earlier false for the same param.
                                subscriptionMap[configuration.dataType] =
                                    subscribeChannel?.copy(
                                        subscribeParamWithResult = target.asSequence()
                                            .map { Pair(true, HistoryParamSimpleImpl(it)) }
                                            .plus(subscribeChannel.subscribeParamWithResult)
                                            .distinctBy {
                                                it.second.getParam(Api.WebSocket)
                                            }
                                            .toList()
                                    ) ?: SubscribeChannel(
                                        configuration.subscribeChannel,
                                        target.map { Pair(true, HistoryParamSimpleImpl(it)) }
                                    )
                            }
                        }

                        is ChannelEvent.Subscription.Subscribe.Failed -> {
                            if (event.value.isNotBlank()) {
                                // Failed targets are recorded with false in the same way, without
                                // creating a manager or fetching history.
                                val target = event.value.split(",")
                                /**
                                 * 記錄訂閱失敗的參數
                                 */
                                val subscribeChannel = subscriptionMap[configuration.dataType]
                                subscriptionMap[configuration.dataType] =
                                    subscribeChannel?.copy(
                                        subscribeParamWithResult = target.asSequence()
                                            .map { Pair(false, HistoryParamSimpleImpl(it)) }
                                            .plus(subscribeChannel.subscribeParamWithResult)
                                            .distinctBy {
                                                // Deduplication here compares the param objects
                                                // themselves rather than their web socket param
                                                // strings.
                                                it.second
                                            }
                                            .toList()
                                    ) ?: SubscribeChannel(
                                        configuration.subscribeChannel,
                                        target.map { Pair(false, HistoryParamSimpleImpl(it)) }
                                    )
                            }
                        }

                        else -> {

                        }
                    }
                }
                .filter { it is ChannelEvent.Subscription }
        }.share()

        return statusChannelEventMap.putIfAbsent(dataType, flow) ?: flow
    }

    /**
     * 取得歷史事件流，過濾相同資料種類。
     *
     * @param configuration SubscriptionConfiguration
     * @return Flowable<ChannelEvent>
     */
    internal fun getHistoryChannelEvent(
        configuration: SubscriptionConfiguration
    ): Flowable<ChannelEvent> {
        val dataType = configuration.dataType

        // The shared history stream is narrowed to events belonging to this config and cached per
        // data type.
        val flowable = historyEventMap[dataType] ?: run {
            historyEvent
                .filter { event ->
                    event.belongsTo(configuration)
                }.channelDebugLog("HistoryDebug", HistoryChannelEventNotBlank)
        }.share()

        // Returns the stored stream if another caller put one first.
        return historyEventMap.putIfAbsent(dataType, flowable) ?: flowable
    }

    /**
     * 記錄訂閱通道與參數，連線中時訂閱 web socket 資料。
     *
     * @param realTimeDataType 資料種類
     * @param params Array<IHistoryParam>
     * @param subscribeChannel 訂閱通道
     */
    internal fun onSubscribe(
        realTimeDataType: String,
        params: Array<IHistoryParam>,
        subscribeChannel: ISubscribeChannel
    ) {
        logOnSubscribe(realTimeDataType)
        // While connected, subscribe calls go out now; otherwise params are only recorded as false
        // for a later subscribe.
        if (webSocketProvider.state.isConnected()) {
            val currentChannel = subscriptionMap[realTimeDataType]
            subscriptionMap[realTimeDataType] =
                currentChannel?.let {
                    // Existing entries come before the new false ones, so distinctBy keeps an
                    // existing result for a param already present.
                    SubscribeChannel(
                        base = subscribeChannel,
                        subscribeParamWithResult = (it.subscribeParamWithResult.asSequence()
                            .plus(params.map { Pair(false, it) }))
                            .distinctBy {
                                it.second
                            }
                            .map {
                                // Any entry still false, whether new or a failure recorded
                                // earlier, is subscribed again; true entries are kept without a
                                // new call.
                                if (!it.first) {
                                    val subscribeResult = webSocketProvider.subscribe(
                                        subscribeChannel = subscribeChannel,
                                        value = it.second.getParam(Api.WebSocket)
                                    )
                                    Pair(first = subscribeResult, second = it.second)
                                } else {
                                    it
                                }
                            }
                            .toList()
                    )
                } ?: run {
                    // No record yet, so every param is subscribed and its result stored.
                    SubscribeChannel(
                        subscribeChannel,
                        params.map {
                            val subscribeResult = webSocketProvider.subscribe(
                                subscribeChannel = subscribeChannel,
                                value = it.getParam(Api.WebSocket)
                            )
                            Pair(first = subscribeResult, second = it)
                        }.toList()
                    )
                }
        } else {
            val subscribeChannelTarget = subscriptionMap[realTimeDataType]
            // New false entries are placed first, so they replace older entries for the same param
            // object.
            subscriptionMap[realTimeDataType] =
                subscribeChannelTarget?.copy(
                    subscribeParamWithResult = (params.asSequence()
                        .map {
                            Pair(false, it)
                        }.plus(subscribeChannelTarget.subscribeParamWithResult))
                        .distinctBy {
                            it.second
                        }.toList()
                ) ?: SubscribeChannel(subscribeChannel, params)
        }
    }

    /**
     * 依據資料管理器判斷是否為最新資料，只傳遞最新的 [ChannelEvent.Message]。
     *
     * @param kClass KClass<*>
     * @param configuration RealTime
     * @return Flowable<ChannelEvent.Message>
     */
    private fun Flowable<ChannelEvent.Message.RealTime.RawData>.bufferStream(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        // Asks the data manager whether the raw data is newer than what it holds; isLatestData
        // gives the (flag, message) pair.
        return map {
            val isLatest = eventDataManagerMap[kClass]?.isLatestData(it)
            // With no data manager for the class, the pair is false with a Base message for the
            // data type.
            isLatest ?: Pair(
                first = false,
                second = ChannelEvent.Message.Base(configuration.dataType)
            )
        }.filter(BufferStreamFilter)
            .map(BufferStreamMapper)
    }

    /**
     * 建立並緩存指定資料種類的 [SimpleDataManager]。
     *
     * @param kClass KClass<*>
     * @param configuration SubscriptionConfiguration
     */
    private fun createEventDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // Checked first so a manager that already holds data is not replaced when a later
        // subscribe reply arrives.
        if (eventDataManagerMap[kClass] == null) {
            eventDataManagerMap[kClass] = SimpleDataManager(
                configuration.targetFinder,
                configuration.parser
            )
        }
    }

    /**
     * 依據恢復類型取回歷史資料。
     *
     * @param configuration SubscriptionConfiguration
     * @param params Array<String>
     */
    internal fun fetchHistory(
        configuration: SubscriptionConfiguration,
        params: Array<String>
    ) {
        // Only the TARGET recover type with a real-time config starts a fetch; other combinations
        // do nothing.
        when (configuration.recoverType) {
            Information.Recover.TARGET -> {
                if (configuration is SubscriptionConfiguration.RealTime) {
                    fetchHistoryTarget(configuration, params)
                }
            }
            else -> {}
        }
    }

    /**
     * 根據緩存策略，從遠端或本地取得歷史資料。
     *
     * @param configuration RealTime
     * @param params Array<String>
     */
    private fun fetchHistoryTarget(
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<String>
    ) {
        // Starts in ioScope and returns at once, so callers such as the status stream are not
        // blocked by the fetch.
        ioScope.launch {
            // The Non strategy skips the cache check and always reads from remote.
            if (configuration.cacheStrategy == CacheStrategy.Non) {
                fetchFromRemote(configuration, params)
            } else {
                // The key joins the channel's simple class name with the targets; for example
                // class name Foo and targets A, B give FooA_B.
                val key =
                    configuration.subscribeChannel::class.simpleName + params.joinToString(
                        "_"
                    )
                // The same time value is passed to the cache check and to the local read.
                val nowTime = CalendarUtil.getTaiwanTime()
                val isTimeExpired = checkCacheStrategy(
                    key,
                    configuration,
                    nowTime
                )
                // A false result leads to a remote fetch; a true result reads from the local cache
                // instead.
                if (!isTimeExpired) {
                    fetchFromRemote(configuration, params)
                } else {
                    fetchFromLocal(configuration, nowTime, params)
                }
            }
        }
    }

    /**
     * 從遠端取得歷史資料。
     *
     * @param configuration RealTime
     * @param params Array<String>
     */
    internal suspend fun fetchFromRemote(
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<String>
    ) {
        withContext(ioDispatcher) {
            // The block runs on ioDispatcher and the call suspends until it finishes.
            FetchFromRemote(this@TargetSubscriptionHandler, configuration, params)()
        }
    }

    /**
     * 從本地緩存取得歷史資料。
     *
     * @param configuration RealTime
     * @param nowTime Calendar
     * @param params Array<String>
     */
    internal suspend fun fetchFromLocal(
        configuration: SubscriptionConfiguration.RealTime,
        nowTime: Calendar,
        params: Array<String>
    ) {
        withContext(ioDispatcher) {
            // Like fetchFromRemote, it builds the local block with this handler and runs it on
            // ioDispatcher.
            FetchFromLocalBlock(this@TargetSubscriptionHandler, params, configuration, nowTime)()
        }
    }

    final override fun refreshAdditionData(kClass: KClass<*>, configuration: SubscriptionConfiguration) {
        // The "ILiquidationSignal" data type keeps its data; any other type clears its manager's
        // data, and a missing manager means nothing to clear.
        when (configuration.dataType) {
            "ILiquidationSignal" -> {
                return
            }

            else -> {
                val manager = eventDataManagerMap[kClass]
                manager?.onDataClear()
            }
        }
    }
}
