/*
 * Builds the per-data-type ChannelEvent streams for subscriptions whose history is restored by
 * target. Each stream joins live WebSocket events with history rows fetched from the web API or
 * read back from the local addition cache. getChannel fans out to one shared stream per dataType,
 * kept in handlerEventMap; its first subscription starts the shared history stream from
 * getHistoryChannelEvent, whose events are pushed into channelEventProcessor, and each caller's
 * view is then narrowed to its own targets. History requests run checkOrFetchHistory →
 * fetchHistory → fetchHistoryTarget, which picks the local cache or the remote call and emits a
 * History.Addition into historyEventProcessor. additionParamMap records, per class and WebSocket
 * param, whether history was already sent; nothing is requested until an ILiquidationSignal
 * subscription has been seen, and unsubscribe or close events reset entries to unsent so they are
 * fetched again.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.SimpleDataManager
import com.privovio.additionalinformation.model.local.AdditionCache
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
import io.reactivex.functions.Function
import io.reactivex.processors.FlowableProcessor
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * For 需從[com.privovio.additionalinformation.Information.Recover.TARGET]恢復歷史資訊的[CacheHandler]實作類別
 *
 * @param webSocketProvider WebSocket 供應商
 * @param webImpl 後端 Web API
 * @param apiParam 後端 Web API 參數
 * @param kClassToConfigurationMap key 為 Kotlin Class, value 為對應的訂閱 api相關設定
 * @param eventDataManagerMap key 為 Kotlin Class, value 為發過來的 event 資料暫存
 * @param strategyDao 快取策略的資料庫存取
 * @param additionDao target 快取的資料庫存取
 * @param operatorDispatcher op 專用 context
 * @param ioDispatcher 執行io行為專用 context
 */
internal abstract class TargetCacheHandler(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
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
     * 是否已有訂閱到【清算信號】ILiquidationSignal，因有清算信號才能立即發送歷史資料請求
     */
    @Volatile
    protected var receiveLiquidationSignalSubscription = false

    /**
     * 將來自 WebSocket, Cache 的歷史useCase event都合併成同一條資料流
     *
     * 在此 stream 中會需要將自己模組的 History Event 能夠提早偵測出來，
     * 在判斷該歷史資訊是否有更新的資料來取代，可以降低不必要的資訊送出。
     */
    private val historyEvent by lazy {
        // Each event goes through HistoryEventPairMapper, and only pairs whose first value is true
        // are unwrapped and passed on. Empty Addition events are dropped, non-Addition events
        // pass, and an Addition is judged by the class's data manager if one exists.
        historyEventProcessor.map(HistoryEventPairMapper(this, eventDataManagerMap)).filter { it.first }.map { it.second }
    }

    /**
     * Keyed by (class, param in its Api.WebSocket form), with hasSend telling whether history for
     * that param was already requested. It is a concurrent map because it is touched both from Rx
     * callbacks and from coroutines launched in ioScope.
     */
    private val additionParamMap by lazy {
        ConcurrentHashMap<Pair<KClass<*>, String>, AdditionSendStatus>()
    }

    /**
     * 將該 cmoney instrument 相關資訊的 channel 資料流返回。
     * 提供 [channelEvent] 讓呼叫出能夠觀察到 websocket 相關資料，
     * 亦有提供發送歷史的 target 請求資訊，所以會有 [historyEvent] 的資訊。
     *
     * @param klass 要訂閱的資料類別
     * @param params 各資料類別對應的歷史請求參數
     * @return [ChannelEvent] 資料流
     */
    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        // An empty class array gives a stream that completes at once with no events.
        if (klass.isEmpty()) {
            return Flowable.empty()
        }
        return getChannelEvent(klass, params).let {
            // A single stream is returned as is; several are merged, so their events interleave in
            // arrival order.
            if (it.size == 1) {
                it.first()
            } else {
                Flowable.merge(it)
            }
        }
    }

    /**
     * 依序為每個資料類別建立資料流，若已有暫存的最新資料則先行送出。
     */
    private fun getChannelEvent(
        kClassArray: Array<KClass<*>>,
        paramsArray: Array<Array<IHistoryParam>>
    ): List<Flowable<ChannelEvent>> {
        // The counter pairs each class with the params array at the same position, so paramsArray
        // must be at least as long as kClassArray.
        var i = 0
        return kClassArray.map { kClass ->
            val configuration = kClassToConfigurationMap[kClass] as? SubscriptionConfiguration.Additional
            // The counter advances before the configuration is checked, so a class that is not
            // Additional still consumes its slot and later classes keep their alignment.
            val index = i++
            configuration?.let {
                // Throws ArrayIndexOutOfBoundsException if paramsArray has no entry at this index.
                val params = paramsArray[index]
                val dataManager = eventDataManagerMap[kClass]
                if (null == dataManager) {
                    getHandlerEvent(kClass, params, configuration)
                } else {
                    val cacheOutputList = mutableListOf<ChannelEvent.Message.Base>()
                    // Used only for its side effect: for each param, the latest cached message for
                    // its target, if any, is collected. Targets with no cached value are skipped.
                    params.map {
                        dataManager.getLatestDataMap()[it.target]?.let { cacheOutputList.add(it) }
                    }
                    val hasCacheOutput = cacheOutputList.isNotEmpty()
                    val handlerEvent = getHandlerEvent(kClass, params, configuration)
                    if (hasCacheOutput) {
                        // Cached values are emitted first as one Output, so a new subscriber sees
                        // the last known data before any live event. For example, with targets A
                        // and B where only A is cached, the Output holds one element.
                        handlerEvent.startWith(
                            ChannelEvent.Message.Output(
                                dataType = configuration.dataType,
                                collection = cacheOutputList
                            )
                        )
                    } else {
                        handlerEvent
                    }
                }
            } ?: Flowable.empty()
        }
    }

    private fun getHandlerEvent(
        kClass: KClass<*>,
        params: Array<IHistoryParam>,
        configuration: SubscriptionConfiguration.Additional
    ): Flowable<ChannelEvent> {
        // Becomes true only when getOrPut below creates the shared stream during this call.
        var isFirstSet = false
        // history param only use [target] field.
        val targetSet = params.map {
            it.target
        }.distinct().toSet()
        val sourcePublisher = this.handlerEventMap.getOrPut(configuration.dataType) {
            isFirstSet = true
            // Only events that belongsTo reports as matching this configuration enter the shared
            // stream.
            channelEvent.filter {
                // 只有自己的 cmoney id 相關資訊才是關注的
                it.belongsTo(configuration)
            }.doOnSubscribe {
                // remove old first, launch below then check again status for "with behaviors that change subscription status".
                removeAndCancelDelayJob(configuration.dataType)
                doAfterHasSubscribers(channelEventProcessor) {
                    // If a disposable is already registered for this dataType, the history
                    // pipeline is still running, so a second subscription to it is not made.
                    if (containsDisposable(configuration.dataType)) {
                        return@doAfterHasSubscribers
                    }

                    // History events are re-emitted into channelEventProcessor so they travel on
                    // the same channelEvent stream. Failures become ChannelEvent.Error values
                    // through onNext instead of onError, which would terminate the processor for
                    // every subscriber.
                    val eventDisposable =
                        getHistoryChannelEvent(
                            kClass,
                            configuration,
                            params
                        ).subscribe({ event ->
                            channelEventProcessor.onNext(event)
                        }, { error ->
                            channelEventProcessor.onNext(
                                ChannelEvent.Error(
                                    configuration.dataType,
                                    error
                                )
                            )
                        })

                    // Registering under dataType is what lets containsDisposable see it above and
                    // removeDisposable dispose it on cancel.
                    eventDisposable.addDisposable(configuration.dataType)
                }
            }.doOnCancel {
                // share cancels upstream when its last subscriber leaves. The delayed block then
                // disposes the history subscription and drops the map entry, so a later getChannel
                // builds a fresh stream.
                delayOnCancel(configuration.dataType) {
                    removeDisposable(configuration.dataType)
                    this.handlerEventMap.remove(configuration.dataType)
                }
            }.share()
        }
        // A reused shared stream does not run the doOnSubscribe above again, because share
        // subscribes upstream only once. History for this caller's params therefore has to be
        // requested explicitly here.
        if (!isFirstSet) {
            doAfterDataFlowHasSubscribers {
                checkOrFetchHistory(kClass, configuration, params)
            }
        }
        // HandlerEventChannelMapper produces (keep, event) pairs for this configuration and
        // targetSet. Keeping only true pairs narrows the shared stream to this caller's targets.
        return sourcePublisher.map(
            HandlerEventChannelMapper<Any, Any>(
                configuration,
                targetSet
            )
        ).filter { it.first }.map { it.second }
    }

    /**
     * One shared history stream is kept per dataType in historyEventMap. The kClass and params
     * captured in its doOnSubscribe are those of the call that created it.
     */
    internal fun getHistoryChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional,
        params: Array<IHistoryParam>
    ) = this.historyEventMap.getOrPut(configuration.dataType) {
        // The data manager is created before history is requested, so HistoryEventPairMapper can
        // check incoming Addition events against it.
        historyEvent.doOnSubscribe {
            logOnSubscribe(configuration.dataType)
            checkOrCreateDataManager(kClass, configuration)
            doAfterDataFlowHasSubscribers {
                checkOrFetchHistory(kClass, configuration, params)
            }
        }.doOnCancel {
            // When the shared history stream loses its subscribers, its data manager is removed
            // and the recorded send states of this class are cleared.
            eventDataManagerMap.remove(kClass)
            // Removing this class's entries makes every param count as unsent again, so the next
            // subscription fetches history anew.
            additionParamMap.keys.removeAll { it.first == kClass }
        }.filter {
            // Only events matching this configuration pass through to subscribers.
            it.belongsTo(configuration)
        }.share()
    }

    /**
     * Used to make sure all data observer subscribed.
     */
    internal fun doAfterDataFlowHasSubscribers(block: () -> Unit) {
        // The block is handed to doAfterHasSubscribers with all three processors, so it waits on
        // the channel, history and WebSocket flows together.
        val processors: Array<FlowableProcessor<*>> = arrayOf(
            this.channelEventProcessor,
            this.historyEventProcessor,
            webSocketProvider.processor
        )
        doAfterHasSubscribers(*processors, block = block)
    }

    internal fun checkOrCreateDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // An existing manager is kept, so its cached latest data survives repeated subscriptions.
        if (null == eventDataManagerMap[kClass]) {
            eventDataManagerMap[kClass] =
                SimpleDataManager(configuration.targetFinder, configuration.parser)
        }
    }

    internal fun checkOrFetchHistory(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration,
        params: Array<IHistoryParam>
    ) {
        // need to check which param need to fetch addition data.
        if (!receiveLiquidationSignalSubscription) {
            // Before the liquidation signal subscription is seen, params are only recorded as
            // unsent, overwriting any earlier status. onReceiveSubscribe for ILiquidationSignal
            // later requests them.
            params.forEach { param ->
                additionParamMap[kClass to param.getParam(Api.WebSocket)] =
                    AdditionSendStatus(false, param)
            }
            return
        }
        // A param needs fetching when it has no entry or its entry is not marked sent.
        val needFetchParam = params.filter { param ->
            additionParamMap[kClass to param.getParam(Api.WebSocket)]?.hasSend != true
        }.toTypedArray()
        if (needFetchParam.isEmpty()) {
            return
        }
        // fetchHistory only launches a coroutine, so the params below are marked sent before the
        // request has completed or even started.
        fetchHistory(configuration, params)

        // set up send status for later use.
        needFetchParam.forEach { param ->
            additionParamMap[kClass to param.getParam(Api.WebSocket)] =
                AdditionSendStatus(true, param)
        }
    }

    internal fun fetchHistory(
        configuration: SubscriptionConfiguration,
        params: Array<IHistoryParam>,
        force: Boolean = false
    ) {
        // Only Information.Recover.TARGET with an Additional configuration triggers a request;
        // every other case does nothing.
        when (configuration.recoverType) {
            Information.Recover.TARGET -> {
                if (configuration !is SubscriptionConfiguration.Additional) {
                    return
                }
                fetchHistoryTarget(configuration, params, force)
            }

            else -> {}
        }
    }

    private fun fetchHistoryTarget(
        configuration: SubscriptionConfiguration.Additional,
        params: Array<IHistoryParam>,
        force: Boolean = false
    ) {
        // Launched in ioScope so the caller never waits on database or network work.
        ioScope.launch {
            val nowTime = CalendarUtil.getTaiwanTime()
            val saveSuffix = configuration.getSaveSuffix(params)
            // With force set, the remote path is always taken. Otherwise a cache strategy that
            // checkCacheStrategy accepts for this suffix and time leads to the local cache.
            if (checkCacheStrategy(saveSuffix, configuration, nowTime) && !force) {
                fetchLocalCacheTarget(configuration, nowTime, params)
            } else {
                fetchAdditionTarget(configuration, params)
            }
        }
    }

    internal suspend fun fetchAdditionTarget(
        configuration: SubscriptionConfiguration.Additional,
        params: Array<IHistoryParam>
    ) = withContext(ioDispatcher) {
        // A CacheStrategy.Non configuration still fetches but skips both database writes below.
        val needToCache = configuration.cacheStrategy !is CacheStrategy.Non
        // A recover that is not Recover.Target ends the call without emitting any event.
        val recover =
            configuration.recover as? Recover.Target ?: return@withContext
        val targetParams = params.map { param ->
            param.getParam(Api.Target)
        }
        // Params are sent in their Api.Target form. On failure, an Error event for this dataType
        // goes to historyEventProcessor and no Addition is emitted.
        val result = webImpl.getTarget(
            apiParam = apiParam,
            typeName = configuration.dataType,
            columns = recover.columns,
            keyNamePath = recover.keyNamePath,
            value = targetParams
        ).getOrElse { error ->
            historyEventProcessor.onNext(
                ChannelEvent.Error(
                    configuration.dataType,
                    throwable = error
                )
            )
            return@withContext
        }
        // NonCancellable makes sure that, once the remote result is in hand, the strategy and
        // cache rows are both written and the value is produced even if the caller is cancelled.
        val historyData = withContext(ioDispatcher + NonCancellable) {
            val expiredTimeStamp = withContext(operatorDispatcher) {
                cacheTimeCalculator.getExpiredTime(
                    CalendarUtil.getTaiwanTime(),
                    configuration.cacheStrategy
                )
            }
            val historyValue = withContext(operatorDispatcher) {
                // Each row gets the dataType inserted at position 0. For example, row ["2330","x"]
                // with type "T" becomes ["T","2330","x"].
                result.map { it.toMutableList().apply { add(0, configuration.dataType) } }
            }
            // Empty results and non-caching strategies return without touching the database.
            if (historyValue.isEmpty() || !needToCache) {
                return@withContext historyValue
            }
            val saveSuffix = configuration.getSaveSuffix(params)
            // The strategy row and the cache rows share the same suffix, type, version and expiry
            // time, so they describe the same snapshot.
            saveToLocalStrategy(
                expiredTime = expiredTimeStamp,
                suffix = saveSuffix,
                type = configuration.dataType,
                version = configuration.version
            )
            saveToAdditionCache(
                data = historyValue,
                suffix = saveSuffix,
                type = configuration.dataType,
                expiredTime = expiredTimeStamp.timeInMillis,
                version = configuration.version
            )
            historyValue
        }
        // Emitted even when the result is empty; HistoryEventPairMapper then drops it.
        historyEventProcessor.onNext(
            ChannelEvent.Message.History.Addition(
                additionType = configuration.dataType,
                dataCollection = historyData
            )
        )
    }

    internal suspend fun fetchLocalCacheTarget(
        configuration: SubscriptionConfiguration.Additional,
        nowTime: Calendar,
        params: Array<IHistoryParam>
    ) = withContext(ioDispatcher) {
        // Targets are compared in their Api.Target form, the same form used to build the save
        // suffix.
        val targetSet = params.map {
            it.getParam(Api.Target)
        }.toSet()
        val saveSuffix = configuration.getSaveSuffix(params)
        // Cached rows are read under the type name that getSaveType builds from dataType and
        // suffix, passing the current time and version.
        val target = additionDao.getAll(
            type = getSaveType(
                type = configuration.dataType,
                suffix = saveSuffix
            ),
            time = nowTime.timeInMillis,
            version = configuration.version
        ).run {
            withContext(operatorDispatcher) {
                outputDataOf(this@run, targetSet, configuration)
            }
        }
        // Emitted even when no row matched, in which case HistoryEventPairMapper drops the empty
        // Addition.
        historyEventProcessor.onNext(
            ChannelEvent.Message.History.Addition(
                additionType = configuration.dataType,
                dataCollection = target
            )
        )
    }

    /**
     * The raw rows of [caches] whose target, as [configuration] reads it, is one of [targets].
     */
    private fun outputDataOf(
        caches: List<AdditionCache>,
        targets: Set<String>,
        configuration: SubscriptionConfiguration
    ): List<List<String>> = caches.map { it.value }.filter {
        // Each stored row is parsed with the configuration's parser, and its target is read with
        // the targetFinder before being tested against the set.
        configuration.targetFinder.getTarget(configuration.parser.parse(it)) in targets
    }

    protected fun SubscriptionConfiguration.Additional.getSaveSuffix(
        params: Array<IHistoryParam>
    ): String {
        // The save suffix is the recover class's simple name followed by the targets joined with
        // "_", with no separator after the name. For example, targets 2330 and 2317 with
        // Recover.Target give "Target2330_2317".
        return recover::class.simpleName + params.joinToString(
            separator = "_",
            transform = { it.getParam(Api.Target) }
        )
    }

    override fun refreshAdditionData(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // The class's cached latest data is cleared before history is requested again.
        eventDataManagerMap[kClass]?.onDataClear()

        // Params come from the result pairs of this dataType's current subscription; with none,
        // nothing is refetched.
        val params = subscriptionMap[configuration.dataType]?.subscribeParamWithResult?.map { pair ->
            pair.second
        }?.toTypedArray() ?: arrayOf()

        if (params.isEmpty()) {
            return
        }

        ioScope.launch {
            // NonCancellable keeps the wait and the fetch running even if ioScope is cancelled
            // during the delay.
            withContext(NonCancellable) {
                delay(TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME)
                // force = true bypasses the local cache, so fresh remote data is fetched and,
                // unless the strategy is Non, written over the cache.
                fetchHistory(configuration, params, true)
            }
        }
    }

    override fun onReceiveSubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        subscription: ChannelEvent.Subscription.Subscribe
    ) {
        // 因為清算訊號的使用情境屬於全域，只要有訂閱到就直接改變狀態
        if (subscription.dataType == "ILiquidationSignal") {
            // The flag is global. Every recorded param is offered in its WebSocket form, but
            // checkReferenceSubscriptionStatus only finds entries keyed by needKClass.
            receiveLiquidationSignalSubscription = true
            val sendParams =
                additionParamMap.values.toList().map { it.param.getParam(Api.WebSocket) }.toTypedArray()
            checkReferenceSubscriptionStatus(needKClass, *sendParams)
            return
        }
        // Other subscriptions count only if belongsTo matches them against this configuration and
        // the values already recorded.
        val configuration = kClassToConfigurationMap[sourceKClass] ?: return
        val subscriptionValueSet = getSendValueSet()
        if (!subscription.belongsTo(configuration, subscriptionValueSet)) {
            return
        }
        checkReferenceSubscriptionStatus(needKClass, subscription.value)
    }

    private fun checkReferenceSubscriptionStatus(needKClass: KClass<*>, vararg value: String) {
        if (value.isEmpty()) {
            return
        }
        // 對方尚未訂閱清算信號，就不紀錄
        if (!receiveLiquidationSignalSubscription) {
            return
        }
        val needConfiguration = kClassToConfigurationMap[needKClass]
            ?: return

        // Only values that already have a recorded status and are not yet marked sent take part.
        val list = value.mapNotNull { v ->
            additionParamMap[needKClass to v]?.let { status ->
                (v to status)
            }
        }.filter { !it.second.hasSend }

        if (list.isEmpty()) {
            return
        }

        // 有新的訂閱才請求歷史資訊
        this@TargetCacheHandler.doAfterDataFlowHasSubscribers {
            val params = list.map { it.second.param }.toTypedArray()
            fetchHistory(needConfiguration, params)

            list.forEach { pair ->
                additionParamMap[needKClass to pair.first] =
                    pair.second.copy(hasSend = true)
            }
        }
    }

    override fun onReceiveUnsubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        unSubscription: ChannelEvent.Subscription
    ) {
        // 因為清算訊號的使用情境屬於全域，只要有取消訂閱就直接改變狀態
        if (unSubscription.dataType == "ILiquidationSignal") {
            // The flag is cleared and every entry is kept but marked unsent, so the next
            // ILiquidationSignal subscription requests them all again.
            receiveLiquidationSignalSubscription = false
            // 之後有訂閱清算訊號重新恢復資料使用
            val freezeSentStatus = additionParamMap.mapValues {
                it.value.copy(hasSend = false)
            }
            additionParamMap.clear()
            additionParamMap.putAll(freezeSentStatus)
            return
        }
        val configuration = kClassToConfigurationMap[sourceKClass] ?: return
        val subscriptionValueSet = getSendValueSet()
        if (!unSubscription.belongsTo(configuration, subscriptionValueSet)) {
            return
        }
        val key = needKClass to unSubscription.value
        // 對方尚未訂閱清算信號，就不紀錄
        if (!receiveLiquidationSignalSubscription) {
            // Statuses are left unchanged while the signal subscription is absent.
            return
        }
        val status = additionParamMap[key] ?: return
        // Marking the entry unsent lets a later subscribe for the same value trigger a new fetch.
        additionParamMap[key] = status.copy(hasSend = false)
    }

    /**
     * Recorded params in their WebSocket form, used by belongsTo to match subscription values.
     */
    private fun getSendValueSet() =
        additionParamMap.values.toList().map { it.param.getParam(Api.WebSocket) }.toSet()

    override fun onReceiveClose() {
        // reset liquidation signal
        receiveLiquidationSignalSubscription = false
        // A closed connection resets the same way as losing the signal subscription: the flag is
        // cleared and entries are kept as unsent.
        val freezeSentStatus = additionParamMap.mapValues {
            it.value.copy(hasSend = false)
        }
        if (freezeSentStatus.isEmpty()) {
            return
        }
        additionParamMap.clear()
        additionParamMap.putAll(freezeSentStatus)
    }

    /**
     * TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME is 30 × 1000 = 30000 ms, the wait before
     * refreshAdditionData refetches.
     */
    companion object {
        /**
         * 重新請求歷史資料前的等待時間（毫秒）
         */
        private const val TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME = 30L * 1000L
    }

    /**
     * 當 [ChannelEvent.Message.History.Addition] 送過來後，
     * 透過 [BaseDataManager.isLatestData] 檢查是否為最新的資訊而回傳結果。
     */
    private class HistoryEventPairMapper(
        private val handler: TargetCacheHandler,
        private val eventDataManagerMap: Map<KClass<*>, BaseDataManager>
    ) : Function<ChannelEvent, Pair<Boolean, ChannelEvent>> {
        /**
         * Empty Addition events become (false, event) and are dropped. An Addition whose dataType
         * maps to a class with a data manager is judged by isLatestData. A missing class or
         * manager, and any other event type, gives (true, event).
         */
        override fun apply(t: ChannelEvent) =
            if (t is ChannelEvent.Message.History.Addition) {
                if (t.dataCollection.isEmpty()) {
                    false to t
                } else {
                    val kClass = handler.dataTypeToKClassMap[t.dataType]
                    eventDataManagerMap[kClass]?.isLatestData(t)
                        ?: (true to t)
                }
            } else {
                true to t
            }
    }
}
