/*
 * Serves history-type additional subscriptions on top of CacheHandler. getChannel maps each class
 * and its parameter array to a shared handler stream per data type, first replaying any data its
 * MultipleDataManager already holds. A history fetch for a parameter waits on two things: the
 * liquidation-signal subscription being active, and every other reference class having been
 * subscribed for the same websocket value. additionParamMap records, per (class, value), whether
 * that fetch was already sent, and the subscribe, unsubscribe and close callbacks flip those flags
 * so a reconnect fetches again. A fetch reads cached rows through additionDao, checks them for
 * continuity, pushes them to historyEventProcessor and asks the server only for the missing count.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.DoNothingReferenceConverter
import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.datamanager.NonCacheMultipleDataManager
import com.privovio.additionalinformation.model.datamanager.ReferenceConverter
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.Param
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.remote.UpdateParam
import com.privovio.additionalinformation.model.remote.UpdateUseCase
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.HistoryCacheStatus
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most constructor arguments go straight to CacheHandler. The factory, reference and converter
 * maps are kept here because only the history logic uses them: creating managers, gating fetches
 * on references, and converting reference data into cache rows.
 */
abstract class HistoryCacheHandler(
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
) :
    CacheHandler(
        webSocketProvider,
        webImpl,
        apiParam,
        kClassToConfigurationMap,
        eventDataManagerMap,
        strategyDao,
        additionDao,
        operatorDispatcher,
        ioDispatcher
    ), UpdateChannelBase {

    companion object {
        /**
         * Lives in the companion, so one value is shared by every handler instance in the process.
         */
        var HISTORY_CACHE_DEBUG: Boolean = false
    }

    @Volatile
    private var receiveLiquidationSignalSubscription: Boolean = false

    /**
     * Built once on first use. HistoryEventFunction yields a pair whose boolean decides whether
     * the event passes, and the second element is the event actually emitted.
     */
    private val historyEvent: Flowable<ChannelEvent> by lazy {
        historyEventProcessor.map(HistoryEventFunction(HistoryEventScope(this, eventDataManagerMap)))
            .filter { it.first }
            .map { it.second }
    }

    /**
     * Keyed by the save type from getSaveType(dataType, suffix). Each value holds the oldest known
     * base for that key and whether enough history is already held. A missing entry means the
     * local cache must be consulted again.
     */
    internal val cacheStatusMap: MutableMap<String, HistoryCacheStatus> by lazy {
        ConcurrentHashMap<String, HistoryCacheStatus>()
    }

    /**
     * Used as a concurrent set: the Any() value only marks that a (need class, source class,
     * websocket value) subscription was seen. Keys are removed on unsubscribe and all keys are
     * cleared on close.
     */
    private val receiveSubscriptionValueMap:
        ConcurrentHashMap<HistoryReceiveKey, Any> by lazy {
        ConcurrentHashMap<HistoryReceiveKey, Any>()
    }

    /**
     * Maps (class, websocket value) to whether a history fetch for that param was sent. It spans
     * all classes, so getRequestedSendValueSet sees every requested value.
     */
    private val additionParamMap:
        ConcurrentHashMap<Pair<KClass<*>, String>, AdditionSendStatus> by lazy {
        ConcurrentHashMap<Pair<KClass<*>, String>, AdditionSendStatus>()
    }

    override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        //若不存在對應Class則回傳空Event
        if (klass.isEmpty()) return Flowable.empty()

        /*
        * 將 klass 與 params 依序對應到所使用到的 manager Event。
        * */
        val channelEvents = getChannelEvent(klass, params)

        // A single class needs no merge, so its stream is returned as is. Two classes give a merge
        // of two streams.
        return if (channelEvents.size == 1) {
            channelEvents.first()
        } else {
            Flowable.merge(channelEvents)
        }
    }

    private fun getChannelEvent(
        kClassArray: Array<KClass<*>>,
        paramsArray: Array<Array<IHistoryParam>>,
    ): List<Flowable<ChannelEvent>> {
        // The position in kClassArray selects the matching entry of paramsArray, so paramsArray
        // must be at least as long. A class with no configuration, or with a non-History one,
        // contributes an empty Flowable, which completes without affecting the others in the
        // merge.
        return kClassArray.mapIndexed { index, kClass ->
            kClassToConfigurationMap[kClass]?.let { configuration ->

                if (configuration is SubscriptionConfiguration.Additional.History) {
                    val manager = (eventDataManagerMap[kClass] as? MultipleDataManager)
                    val params = paramsArray[index]
                    /*
                    * 由於 KClass 一對多 params，所以 Manager 會限制成 MultipleDataManager。
                    * 這一個段落只是要運用 Manager 將暫存資料回傳出去而已，真正的接點是在 handlerEventMap
                    * */
                    if (manager != null) {
                        // Builds one Output event per param whose cached data is non-empty. For
                        // example, with three params where only one has cached rows, exactly one
                        // event is prepended.
                        val latestData = params.map { param ->
                            val data = manager.getLatestData(configuration.dataType, param)
                            if (data.isNotEmpty()) {
                                ChannelEvent.Message.Output(configuration.dataType, data)
                            } else {
                                null
                            }
                        }.filterNotNull()
                            .toTypedArray()
                        //暫存資料只會在有資料的狀況才回傳。
                        if (latestData.isNotEmpty()) {
                            // startWithArray emits the cached events to each subscriber before any
                            // live handler event.
                            getHandlerEvent(kClass, configuration, params).startWithArray(*latestData)
                        } else {
                            getHandlerEvent(kClass, configuration, params)
                        }
                    } else {
                        // With no manager yet there is nothing to replay. The manager is created
                        // later, in the doOnSubscribe of the handler stream.
                        getHandlerEvent(kClass, configuration, params)
                    }
                } else {
                    Flowable.empty()
                }

            } ?: Flowable.empty()
        }
    }

    /**
     * One shared stream exists per data type. Every caller gets its own mapped and filtered view
     * of it, narrowed to its own params' targets.
     */
    private fun getHandlerEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional.History,
        params: Array<IHistoryParam>,
    ): Flowable<ChannelEvent> {
        /*
        * 只有第一次建立串流時為 true，已存在的串流需要在資料流有訂閱者後自行抓取歷史資料
        * */
        var firstTime = false

        // getOrPut only runs the lambda when no stream exists for this data type, so firstTime
        // marks whether this call built the stream.
        val handlerEvent = handlerEventMap.getOrPut(configuration.dataType) {
            firstTime = true
            channelEvent
                .filter { event -> event.belongsTo(configuration) }
                .doOnSubscribe {
                    // Because the stream is shared, this runs only when it gets its first upstream
                    // subscription. That is when the consumer is run, the data manager is ensured,
                    // and the history check is queued behind the data flows.
                    HandlerEventSubscribeConsumer<Any>(this, Ref.BooleanRef(), configuration, kClass, params).accept(it)
                    checkOrCreateDataManager(kClass, configuration)
                    doAfterDataFlowHasSubscribers {
                        checkOrFetchHistory(kClass, configuration, params)
                    }
                }
                .doOnCancel {
                    // This runs once the last subscriber of the shared stream cancels. Removing
                    // the entry makes the next getChannel build a fresh stream, so its
                    // doOnSubscribe setup runs again.
                    handlerEventMap.remove(configuration.dataType)
                }
                .share()
        }

        // A reused stream does not rerun its doOnSubscribe for new callers. History for these
        // params is therefore queued here, at call time rather than subscribe time.
        if (!firstTime) {
            doAfterDataFlowHasSubscribers {
                checkOrFetchHistory(kClass, configuration, params)
            }
        }

        // The set of param targets limits this caller's view to its own targets, even though the
        // upstream stream is shared with other callers.
        return handlerEvent.map(HandlerEventChannelMapper<Any, Any>(configuration, params.map { param ->
            param.target
        }.toSet()))
            /*
            * Mapper 的過程如果沒有取得到有效資料，需要在這邊攔截一下。
            * */
            .filter { it.first }
            .map { it.second }
    }

    /**
     * Returns the existing shared history stream for the data type when one is registered.
     * Otherwise it builds one that runs HistoryChannelEventSubscribeConsumer on first subscription
     * and removes this class's manager when the last subscriber cancels.
     */
    internal fun getHistoryChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional.History,
        params: Array<IHistoryParam>,
    ): Flowable<ChannelEvent> {
        return historyEventMap[configuration.dataType] ?: historyEvent
            .doOnSubscribe(HistoryChannelEventSubscribeConsumer(this, configuration, kClass, params))
            .doOnCancel {
                /*
                * 取消訂閱時移除對應的 manager 與送出狀態。
                * */
                eventDataManagerMap.remove(kClass)
                // This clears the send status of this kClass only, so its pending and sent params
                // start over while other kClasses keep theirs.
                additionParamMap.keys.removeAll { key -> key.first == kClass }
            }
            .filter { event -> event.belongsTo(configuration) }
            .share()
            .also {
                // putIfAbsent returns the earlier stream if another caller registered one first.
                // The non-local return then hands back that stream and discards the one just
                // built.
                historyEventMap.putIfAbsent(configuration.dataType, it)?.let { oldEvent ->
                    return oldEvent
                }
            }
    }

    /*
    * 若尚未有對應的 manager，則由 factory 建立，沒有 factory 時使用 NonCacheMultipleDataManager
    * */
    internal fun checkOrCreateDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional.History
    ) {
        // A manager is created only when none is registered for the class. If there is no factory,
        // or its result is not a BaseDataManager, NonCacheMultipleDataManager is used instead.
        if(eventDataManagerMap[kClass] == null) {
            val manager = managerFactoryMap[kClass]?.getManager(kClass, configuration) as? BaseDataManager
            val result = manager ?: NonCacheMultipleDataManager()
            eventDataManagerMap[kClass] = result
        }
    }

    /**
     * Hands the channel, history, reference and websocket processors to doAfterHasSubscribers
     * together with the block. The block is therefore tied to all four data flows, not just one.
     */
    internal fun doAfterDataFlowHasSubscribers(block: () -> Unit) {
        doAfterHasSubscribers(
            channelEventProcessor,
            historyEventProcessor,
            referenceEventProcessor,
            webSocketProvider.processor,
            block = { block() }
        )
    }

    /**
     * Decides which params need a history fetch now, sends them, and records the result in
     * additionParamMap so the same (class, value) is not fetched twice.
     */
    internal fun checkOrFetchHistory(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional.History,
        params: Array<IHistoryParam>,
    ) {
        // Before the liquidation-signal subscription arrives, every param is only recorded as
        // unsent. onReceiveSubscribe later replays them through checkReferenceSubscriptionStatus.
        if (!receiveLiquidationSignalSubscription) {
            params.forEach { param ->
                additionParamMap[kClass to param.getParam(Api.WebSocket)] =
                    AdditionSendStatus(false, param)
            }
            return
        }

        // Example with references [A, LiquidationSignal] and value "X". If (kClass, A, "X") has
        // not been received, the param is stored unsent and skipped. If it has, the param is sent
        // unless its status already shows it was sent. An empty reference list makes any() false,
        // so the param is sent.
        val needSendValue = params.filter { param ->
            val value = param.getParam(Api.WebSocket)

            when (kClassToReferencesMap[kClass]?.any { reference ->
                //從流中過來的 LiquidationSignal 可以不取
                reference != LiquidationSignal::class && !receiveSubscriptionValueMap.containsKey(
                    HistoryReceiveKey(kClass, reference, value)
                )
            }) {
                // A class with no entry in kClassToReferencesMap is never fetched here.
                null -> false //沒有對應的引用設定，不索取
                true -> {
                    /*
                    * 其中一個會用到的引用還沒訂閱，先記住尚未送出的狀態。
                    * */

                    additionParamMap[kClass to value] = AdditionSendStatus(false, param)
                    false
                }
                false -> {
                    val pair = kClass to value
                    val addition = additionParamMap[pair]
                    if (addition == null) {
                        true
                    } else {
                        !addition.hasSend
                    }
                }
            }
        }

        // Nothing was ready or unsent, so no coroutine is launched and no status changes.
        if (needSendValue.isEmpty()) {
            return
        }

        //將歷史資訊抓取
        fetchHistory(
            configuration,
            needSendValue.toTypedArray()
        )

        // Statuses are marked sent right after fetchHistory only launches its coroutines. A param
        // counts as sent even if its fetch later fails.
        needSendValue.forEach { param ->
            additionParamMap[kClass to param.getParam(Api.WebSocket)] =
                AdditionSendStatus(true, param)
        }
    }

    /**
     * Builds a shared stream per data type from reference events, turned into history events by
     * ReferenceEventFilter. Only the first call per data type builds it, so later calls get that
     * stream with the first caller's typeParamMap.
     */
    internal fun getReferenceChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional.History,
        params: Array<IHistoryParam>,
    ): Flowable<ChannelEvent> {
        //先組成容易反查的 Map, key -> param.target, value-> param
        val typeParamMap = params.associateBy {
            // associateBy keeps the last param when two params share a target.
            it.target
        }

        return referenceEventMap[configuration.dataType] ?: referenceEvent.filter { event -> event is ChannelEvent.Message }
            .cast(ChannelEvent.Message::class.java)
            .map(ReferenceEventFilter(this, kClass, configuration, typeParamMap))
            .filter { it.first }
            .map { it.second }
            .cast(ChannelEvent::class.java)
            .share()
            .also {
                // Same race handling as the history stream: the first stream registered for the
                // data type wins and is returned.
                referenceEventMap.putIfAbsent(configuration.dataType, it)?.let { oldEvent ->
                    return oldEvent
                }
            }
    }

    /**
     * Turns one reference event into a single cache row for the target class. Nothing is saved
     * when the recover is not Recover.History, when it has no referenceType, or when no converter
     * matches (referenceType, targetKClass).
     */
    internal suspend fun saveReferenceDataToCache(
        targetKClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional.History,
        event: ChannelEvent.Message.Base,
        typeParamMap: Map<String, IHistoryParam>
    ) {
        withContext(ioDispatcher) {
            (configuration.recover as? Recover.History)?.let { historyRecover ->
                //以下會拿到三件資料
                //1. parser 用來取代 UniqueIdentification 的 SourceKey
                //2. Target 主要會解析出落在這個 raw data 的 target，預期會與 param.target 一致
                //3. comparison 用來比較先後的值
                val dataAddresses: Triple<List<String>, String, Long>? = historyRecover.referenceType?.let { referenceType ->
                    val support = ReferenceConverter.Support(referenceType, targetKClass)
                    referenceConverterMap[support]?.let { referenceConverter ->
                        if (referenceConverter is DoNothingReferenceConverter) {
                            // With DoNothingReferenceConverter the event is read with the
                            // reference type's own parser and target finder, and comparison is
                            // fixed at 0. If the reference type has no configuration, nothing is
                            // saved.
                            kClassToConfigurationMap[referenceType]?.let { referenceConfiguration ->
                                Triple(
                                    referenceConfiguration.parser.toOrigin(event),
                                    referenceConfiguration.targetFinder.getTarget(event),
                                    0L
                                )
                            }
                        } else {
                            // Other converters first transform the event, then read the result
                            // with the target configuration's parser, target finder and comparison
                            // provider.
                            val targetByteArray = referenceConverter.convert(event)
                            Triple(
                                configuration.parser.toOrigin(targetByteArray),
                                configuration.targetFinder.getTarget(targetByteArray),
                                configuration.comparisonProvider.get(targetByteArray)
                            )
                        }
                    }
                }

                dataAddresses?.let { triple ->
                    val (dataList, target, comparison) = triple
                    typeParamMap[target]?.let inner@{ param ->
                        //MARK: 來源參數與索取到的對象不一致代表內部出錯，不應該儲存到 sqlite
                        if (target != param.target) return@inner
                        // Expiry comes from the configuration's cacheStrategy, and the suffix ties
                        // the row to this param's target.
                        val cacheExpiredTime = getCacheExpiredTime(configuration)
                        val suffix = getSuffix(configuration, param.target)
                        val dataType = configuration.dataType

                        // The whole parsed list is stored as one entry under one comparison value.
                        val valuesWithComparison = listOf(comparison to dataList)
                        saveToAdditionCache(
                            suffix,
                            dataType,
                            cacheExpiredTime.timeInMillis,
                            configuration.version,
                            valuesWithComparison
                        )
                    }
                }
            }
        }
    }

    /**
     * Concatenates the recover's runtime class name with the target. For example, a recover of
     * class History with target "ABC" gives "HistoryABC". A null simpleName becomes the text
     * "null" before the target.
     */
    internal fun getSuffix(
        configuration: SubscriptionConfiguration.Additional,
        target: String
    ): String {
        return configuration.recover::class.simpleName + target
    }

    /**
     * The expiry is derived from the current time given by CalendarUtil.getTaiwanTime and the
     * configuration's cacheStrategy, computed on the operator dispatcher.
     */
    internal suspend fun getCacheExpiredTime(configuration: SubscriptionConfiguration): Calendar {
        return withContext(operatorDispatcher) {
            cacheTimeCalculator.getExpiredTime(CalendarUtil.getTaiwanTime(), configuration.cacheStrategy)
        }
    }

    /**
     * Only the HISTORY recover type with a Recover.History recover fetches anything. Each param
     * gets its own coroutine on ioScope, so params are fetched concurrently and without a fixed
     * order.
     */
    internal fun fetchHistory(
        configuration: SubscriptionConfiguration.Additional.History,
        params: Array<IHistoryParam>
    ) {
        when (configuration.recoverType) {
            Information.Recover.HISTORY -> {
                (configuration.recover as? Recover.History)?.let { historyRecover ->
                    params.forEach { param ->
                        val suffix = getSuffix(configuration, param.target)
                        val saveType = getSaveType(configuration.dataType, suffix)

                        // The status is read before launching, so the coroutine starts from this
                        // snapshot and not from any later change.
                        val cacheStatus = cacheStatusMap[saveType]

                        ioScope.launch {
                            fetchHistoryItem(
                                cacheStatus,
                                param,
                                configuration,
                                historyRecover
                            )
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    /*
    * 歷史狀態已足夠時不再抓取；有歷史狀態 (或本地端最新一筆) 時從本地端往前拿，
    * 否則從伺服器端最新一筆開始拿 [recover] 的 nextCount 筆
    * */
    internal suspend fun fetchHistoryItem(
        cacheStatus: HistoryCacheStatus?,
        param: IHistoryParam,
        configuration: SubscriptionConfiguration.Additional.History,
        recover: Recover.History
    ) {
        // hasEnough means the full history is already held, so nothing is fetched.
        if (cacheStatus?.hasEnough == true) return
        val saveType = getSaveType(configuration.dataType, getSuffix(configuration, param.target))
        // fetchLocalLatestBase returns nothing and only stores the newest local row into
        // cacheStatusMap, so the map is read again afterwards. With no local row, base stays null.
        val base = cacheStatus?.base ?: fetchLocalLatestBase(configuration, param.target).let {
            cacheStatusMap[saveType]?.base
        }
        // With a base, reading continues from local storage starting at that base's comparison
        // value. Without one, the server is asked for nextCount items starting from its newest.
        if (base != null) {
            val comparison = configuration.comparisonProvider.get(base)
            fetchFormLocal(configuration, param, base, comparison, recover.nextCount)
        } else {
            fetchHistoryRemoteOtherQuery(configuration, param, Api.OtherQuery.History(null, recover.nextCount))
        }
    }

    /*
    * 在這裡沒派送資料給其他人的理由是，直接有獨立的 EventProcessor，將資料 handler 後
    * 直接送到那邊的 processor 處理。
    * */
    internal suspend fun fetchHistoryRemoteOtherQuery(
        configuration: SubscriptionConfiguration.Additional.History,
        param: IHistoryParam,
        otherQuery: Api.OtherQuery.History
    ) {
        // This overload serves IHistoryParam queries. Only the body call moves to the IO
        // dispatcher.
        withContext(ioDispatcher) {
            fetchRemoteOtherQueryBody(configuration, param, otherQuery)
        }
    }

    internal suspend fun fetchHistoryRemoteOtherQuery(
        configuration: SubscriptionConfiguration.Additional.History,
        param: UpdateParam,
        useCase: UpdateUseCase
    ) {
        // This overload serves UpdateParam with an UpdateUseCase. recoverMoreHistory picks between
        // the two overloads by the param's type.
        withContext(ioDispatcher) {
            fetchRemoteUpdateBody(configuration, param, useCase)
        }
    }

    /**
     * Processing of raw remote rows runs on the operator dispatcher, with requireCount passed
     * through to the body.
     */
    internal suspend fun dealWithRemoteRawData(
        configuration: SubscriptionConfiguration.Additional.History,
        param: Param,
        historyDataList: List<List<String>>,
        requireCount: Int
    ) {
        withContext(operatorDispatcher) {
            dealWithRemoteRawDataBody(configuration, param, historyDataList, requireCount)
        }
    }

    internal suspend fun saveToAdditionCache(
        suffix: String,
        type: String,
        expiredTime: Long,
        version: Int,
        valueWithComparison: List<Pair<Long, List<String>>>
    ): List<Long> {
        // NonCancellable lets a cache write that has started finish even if the calling coroutine
        // is cancelled, so partial writes are avoided. It returns the list of Long from the body.
        return withContext(operatorDispatcher + NonCancellable) {
            saveToAdditionCacheBody(
                valueWithComparison,
                type,
                suffix,
                expiredTime,
                version
            )
        }
    }

    /**
     * Loads only the newest unexpired row for this save type and version, and stores it as a base
     * with hasEnough false. With no row, cacheStatusMap is left unchanged.
     */
    internal suspend fun fetchLocalLatestBase(
        configuration: SubscriptionConfiguration.Additional.History,
        target: String
    ) {
        withContext(operatorDispatcher) {
            val suffix = getSuffix(configuration, target)
            val executeAt = CalendarUtil.getTaiwanTime().timeInMillis
            val saveType = getSaveType(configuration.dataType, suffix)
            additionDao.getLatest(saveType, executeAt, configuration.version).firstOrNull()?.let { cache ->
                val parse = configuration.parser.parse(cache.value)
                val base = HistoryCacheStatus(parse, false)
                cacheStatusMap[saveType] = base
            }
        }
    }

    /**
     * Reads up to count rows after the given comparison value and emits them as History.Addition
     * events. Whatever the local store lacks is requested from the server through
     * recoverMoreHistory.
     */
    internal suspend fun fetchFormLocal(
        configuration: SubscriptionConfiguration.Additional.History,
        param: Param,
        lastBase: ChannelEvent.Message.Base,
        comparison: Long,
        count: Int,
    ) {
        withContext(operatorDispatcher) {
            val suffix = getSuffix(configuration, param.target)
            val executeAt = CalendarUtil.getTaiwanTime().timeInMillis
            val saveType = getSaveType(configuration.dataType, suffix)
            val rawList = additionDao.getNext(saveType, executeAt, configuration.version, comparison, count).map { cache ->
                cache.value
            }
            val parseData = rawList.map(configuration.parser::parse)

            //表示資料庫裡面沒有值，或是需要有兩筆資料才能比較
            if (parseData.size <= 1) {
                // Dropping the status makes later fetches look up the local base again instead of
                // reusing this one.
                if (rawList.isEmpty()) {
                    //狀況一：資料庫沒資料
                    //直接從 server 拿就對啦。
                    cacheStatusMap.remove(saveType)
                    recoverMoreHistory(configuration, param, lastBase, count)
                } else {
                    //狀況二：資料庫剛好一筆資料
                    historyEventProcessor.onNext(
                        ChannelEvent.Message.History.Addition(
                            configuration.dataType,
                            rawList
                        )
                    )
                    // Example: count 20 with one local row. That row is emitted, and 19 more are
                    // requested from the server starting at that row.
                    if (count > 1) {
                        //要的筆數比資料庫多，將歷史狀態清除，
                        //從這一筆之後向 server 拿剩下的筆數
                        cacheStatusMap.remove(saveType)
                        val base = configuration.parser.parse(rawList.first())
                        recoverMoreHistory(configuration, param, base, count - 1)
                    }
                }
            } else {
                // Each adjacent pair is checked with continuityDefinition, and the loop stops at
                // the first gap.
                for (index in 1 until parseData.size) {
                    val first = parseData[index - 1]
                    val second = parseData[index]
                    val undergoOfficiallyDefine = configuration.continuityDefinition
                        .define(first, second)

                    if (!undergoOfficiallyDefine) {
                        //狀況三：資料庫資料不連續
                        //相差超過一個單位 註(單位根據 ContinuityDefinition 而定)
                        val cacheStatus = cacheStatusMap[saveType]
                        // The status base becomes the smaller of the pair. When second > first
                        // that is first, otherwise second.
                        cacheStatusMap[saveType] = if (second > first) {
                            cacheStatus?.copy(first) ?: HistoryCacheStatus(first, false)
                        } else {
                            cacheStatus?.copy(second) ?: HistoryCacheStatus(second, false)
                        }

                        // Only the rows before the gap are emitted. For a gap between index 2 and
                        // 3, rows 0 to 2 go out.
                        val data = rawList.subList(0, index)
                        historyEventProcessor.onNext(
                            ChannelEvent.Message.History.Addition(
                                configuration.dataType,
                                data
                            )
                        )

                        // Example: count 10 and a gap at index 3. Three rows were emitted, so 7
                        // are requested from the larger element of the pair.
                        if (data.size < count) {
                            //從相差的那一個新單位開始抓，不然會發生塞入極為不連貫的資料。
                            val newBase = if(second > first) second else first

                            val diff = count - data.size
                            recoverMoreHistory(
                                configuration,
                                param,
                                newBase,
                                diff
                            )
                        }

                        // Rows after the first gap are never emitted from local storage in this
                        // call.
                        return@withContext
                    }
                }
                //狀況四：資料庫資料連續
                historyEventProcessor.onNext(
                    ChannelEvent.Message.History.Addition(
                        configuration.dataType,
                        rawList
                    )
                )

                // Example: count 10 with 6 continuous rows. All 6 are emitted and 4 are requested
                // from the last row's base.
                if (rawList.size < count) {
                    val base = configuration.parser.parse(rawList.last())
                    recoverMoreHistory(
                        configuration,
                        param,
                        base,
                        count - rawList.size // 避免與 Local 的 Date 重複拿
                    )
                }
            }
        }
    }

    /**
     * Picks the remote query by the param's type: IHistoryParam uses OtherQuery.History from
     * lastBase, and UpdateParam uses HistoryFromMiddle. Any other Param type sends nothing.
     */
    internal suspend fun recoverMoreHistory(
        configuration: SubscriptionConfiguration.Additional.History,
        param: Param,
        lastBase: ChannelEvent.Message.Base,
        requireCount: Int
    ) {
        withContext(operatorDispatcher) {
            when (param) {
                is IHistoryParam -> {
                    fetchHistoryRemoteOtherQuery(
                        configuration,
                        param,
                        Api.OtherQuery.History(
                            base = lastBase,
                            count = requireCount
                        )
                    )
                }
                is UpdateParam -> {
                    fetchHistoryRemoteOtherQuery(
                        configuration,
                        param,
                        UpdateUseCase.HistoryFromMiddle(
                            base = lastBase,
                            requireCount = requireCount
                        )
                    )
                }
            }
        }
    }

    /**
     * After the base handling, every non-signal item is also sent to referenceEventProcessor,
     * which feeds the streams from getReferenceChannelEvent.
     */
    override fun onReceiveData(data: List<ChannelEvent.Message.Base>) {
        super.onReceiveData(data)
        data.forEach { baseEvent ->
            if (baseEvent.dataType != "ILiquidationSignal") {
                referenceEventProcessor.onNext(baseEvent)
            }
        }
    }

    /**
     * Clears the class's manager data and empties the whole cacheStatusMap for every data type.
     * Every later fetch then has to reload its base from local storage.
     */
    override fun refreshAdditionData(kClass: KClass<*>, configuration: SubscriptionConfiguration) {
        //The liquidation signal is not cached, so there is nothing to refresh.
        if (configuration.dataType == "ILiquidationSignal") return

        eventDataManagerMap[kClass]?.onDataClear()
        cacheStatusMap.clear()
    }

    /***use for update channel***/

    override fun updateChannel(klass: Array<KClass<*>>, params: Array<Array<UpdateParam>>) {
        // Classes without a History configuration or without a Recover.History recover are
        // skipped.
        if (klass.isEmpty()) return

        // The index pairs each class with its UpdateParam array. Each class gets one coroutine
        // that handles its params one after another.
        klass.forEachIndexed { index, kClass ->
            (kClassToConfigurationMap[kClass] as? SubscriptionConfiguration.Additional.History)?.let { configuration ->

                (configuration.recover as? Recover.History)?.let { historyRecover ->

                    val param = params[index]

                    ioScope.launch {
                        param.forEach { fetchLocalOrRemoteForUpdate(configuration, it, historyRecover) }
                    }
                }
            }
        }
    }

    /*
    * 本地端的歷史狀態涵蓋 [param] 的 lastBase 時從本地端拿取，
    * 否則以 UpdateUseCase.HistoryFromHead 從伺服器端拿取
    * */
    internal suspend fun fetchLocalOrRemoteForUpdate(
        configuration: SubscriptionConfiguration.Additional.History,
        param: UpdateParam,
        recover: Recover.History,
    ) {
        // Uses the local store only when a status exists and param.lastBase is at or before its
        // base. For example, a local base of 100 and a lastBase of 90 read from local storage from
        // 90, while a lastBase of 110 goes to the server.
        withContext(operatorDispatcher) {
            val suffix = getSuffix(configuration, param.target)
            val saveType = getSaveType(configuration.dataType, suffix)
            val cacheStatus = cacheStatusMap[saveType]

            if (cacheStatus != null && cacheStatus.hasEnough) {
                return@withContext
            }

            val localBase = cacheStatus?.base
            val lastBase = param.lastBase
            if (localBase != null && lastBase <= localBase) {
                val comparison = configuration.comparisonProvider.get(lastBase)
                fetchFormLocal(
                    configuration,
                    param,
                    lastBase,
                    comparison,
                    recover.nextCount
                )
            } else {
                //本地端沒有資料，直接從伺服器端拿取
                fetchHistoryRemoteOtherQuery(
                    configuration,
                    param,
                    UpdateUseCase.HistoryFromHead(
                        requireCount = recover.nextCount
                    )
                )
            }
        }
    }

    //region 訂閱狀態處理
    override fun onReceiveSubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        subscription: ChannelEvent.Subscription.Subscribe
    ) {
        //因為可能會重新連線
        if (subscription.dataType == "ILiquidationSignal") {
            // Marks the signal as received, then retries every recorded param of needKClass.
            // Params that were already sent are filtered out inside
            // checkReferenceSubscriptionStatus.
            receiveLiquidationSignalSubscription = true

            // Collects the values of every class, but checkReferenceSubscriptionStatus only
            // matches entries recorded under needKClass.
            val array = additionParamMap.values.toList()
                .map { status ->
                    status.param.getParam(Api.WebSocket)
                }.toTypedArray()

            checkReferenceSubscriptionStatus(
                needKClass,
                sourceKClass,
                *array
            )
            return
        } else {
            // Records that sourceKClass is now subscribed for this value, which
            // checkOrFetchHistory and checkReferenceSubscriptionStatus both test.
            val key = HistoryReceiveKey(needKClass, sourceKClass, subscription.value)
            receiveSubscriptionValueMap[key] = Any()

            kClassToConfigurationMap[sourceKClass]?.let { configuration ->
                val requestedSendValueSet = getRequestedSendValueSet()

                // Retries only when the subscription matches the source configuration and one of
                // the requested values.
                if (subscription.belongsTo(configuration, requestedSendValueSet)) {
                    checkReferenceSubscriptionStatus(
                        needKClass,
                        sourceKClass,
                        subscription.value
                    )
                }
            }
        }
    }

    /**
     * Sends history for values whose non-signal references are all subscribed and whose status
     * exists but is not yet sent. Example with references [A, B, LiquidationSignal]: "X" is ready
     * only when both (need, A, "X") and (need, B, "X") are present.
     */
    private fun checkReferenceSubscriptionStatus(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        vararg value: String
    ) {
        if (!receiveLiquidationSignalSubscription) return

        //確認是否有 需要的 class 是否有與 source class 有相依性
        val referenceClassList = kClassToReferencesMap[needKClass] ?: return
        if (!referenceClassList.contains(sourceKClass)) return

        val configuration =
            kClassToConfigurationMap[needKClass] as? SubscriptionConfiguration.Additional.History ?: return

        val needSendParams = value.mapNotNull { value ->
            val isReady = referenceClassList
                .filter { it != LiquidationSignal::class }
                .all { reference ->
                    receiveSubscriptionValueMap.containsKey(
                        HistoryReceiveKey(
                            needKClass,
                            reference,
                            value
                        )
                    )
                }
            if (isReady) {
                additionParamMap[needKClass to value]?.let { status ->
                    value to status
                }
            } else {
                null
            }
            //已送出的不再拿
        }.filter { value ->
            !value.second.hasSend
        }

        // An empty result, meaning nothing ready or everything already sent, triggers no fetch.
        if (needSendParams.isEmpty()) return

        // Both the fetch and the marking of statuses as sent are deferred together until the data
        // flows have subscribers.
        doAfterDataFlowHasSubscribers {
            fetchHistory(
                configuration,
                needSendParams.map { pair ->
                    pair.second.param
                }.toTypedArray()
            )
            needSendParams.forEach { param ->
                additionParamMap[needKClass to param.first] = param.second.copy(true)
            }
        }
    }

    /**
     * Gathers the websocket values of every status across all classes, sent or not.
     */
    private fun getRequestedSendValueSet(): Set<String> {
        return additionParamMap.values.toList().map { status -> status.param.getParam(Api.WebSocket) }
            .toSet()
    }

    //endregion

    override fun onReceiveUnsubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        unSubscription: ChannelEvent.Subscription
    ) {

        // Losing the signal subscription resets every status to unsent, so the next signal
        // subscription fetches everything again.
        if (unSubscription.dataType == "ILiquidationSignal") {
            receiveLiquidationSignalSubscription = false

            additionParamMap.entries.associate { entry ->
                val key = entry.key
                val value = entry.value.copy(false)
                key to value
            }.let { result ->
                additionParamMap.clear()
                additionParamMap.putAll(result)
            }
        } else {
            // Only the source of this subscription is forgotten. A matching status is reset to
            // unsent only while the signal is active, so a later resubscribe fetches it again.
            kClassToConfigurationMap[sourceKClass]?.let { configuration ->
                val requestedSendValueSet = getRequestedSendValueSet()

                val key = HistoryReceiveKey(needKClass, sourceKClass, unSubscription.value)
                receiveSubscriptionValueMap.remove(key)

                if (unSubscription.belongsTo(configuration, requestedSendValueSet)) {
                    (needKClass to unSubscription.value).let { pair ->
                        if (receiveLiquidationSignalSubscription) {
                            additionParamMap[pair]?.let { status ->
                                additionParamMap[pair] = status.copy(false)
                            }
                        }
                    }

                }
            }
        }

    }

    /**
     * On close, the signal flag and all reference records are dropped and every status becomes
     * unsent. The params stay known, so they can be fetched again after reconnecting.
     */
    override fun onReceiveClose() {
        receiveLiquidationSignalSubscription = false
        receiveSubscriptionValueMap.clear()

        additionParamMap.entries.associate { entry ->
            val key = entry.key
            val value = entry.value.copy(false)
            key to value
        }.let { result ->
            additionParamMap.clear()
            if (result.isEmpty()) return

            additionParamMap.putAll(result)
        }
    }

}
