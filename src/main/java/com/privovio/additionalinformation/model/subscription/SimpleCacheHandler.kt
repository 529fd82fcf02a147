/*
 * Builds per-event-class event streams whose history comes either from a remote fetch or from a
 * local cache, depending on each configuration's cache strategy. getChannel merges one stream per
 * class from getHandlerEvent. That stream, once subscribed, subscribes to getHistoryChannelEvent
 * and forwards its items into channelEventProcessor; the history stream creates a data manager and
 * triggers a fetch. Fetched or cached history goes into historyEventProcessor and returns through
 * historyEvent. Fetching is gated by a liquidation-signal flag together with additionParamMap, and
 * both stream layers are cached by dataType with putIfAbsent so concurrent callers share one
 * stream.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.SimpleDataManager
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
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
 * 具本地快取的歷史事件訂閱處理器
 */
abstract class SimpleCacheHandler(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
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
    ioDispatcher,
) {
    /**
     * 是否有接收到清算訊號
     */
    @Volatile
    protected var receiveLiquidationSignalSubscription: Boolean = false

    /**
     * History Event
     */
    private val historyEvent: Flowable<ChannelEvent> by lazy {
        // HistoryEventFilter turns each event into a pair: the first value decides whether it
        // passes and the second is the event forwarded. The lazy delegate builds this pipeline
        // once per handler.
        historyEventProcessor
            .map(HistoryEventFilter(this, eventDataManagerMap))
            .filter { it.first }
            .map { it.second }
    }


    /**
     * Event class and whether its history has been fetched
     */
    private val additionParamMap by lazy {
        // True means history was fetched for the class while the signal was active, false means a
        // fetch is due at the next reference check, and a missing key means the class has never
        // gone through checkOrFetchHistory. A concurrent map is used because subscription
        // callbacks and coroutines both read and write it.
        ConcurrentHashMap<KClass<*>, Boolean>()
    }

    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>
    ): Flowable<ChannelEvent> {
        // An empty class array returns a completing stream without touching any cache.
        if (klass.isEmpty()) return Flowable.empty()
        val events = getChannelEvent(klass)
        // A single stream is returned as is, so a merge is only built for two or more classes.
        return if (events.size == 1) events.first() else Flowable.merge(events)
    }

    /**
     * 取得事件通道通道
     */
    private fun getChannelEvent(kClassArray: Array<out KClass<*>>): List<Flowable<ChannelEvent>> {
        // Every input class yields exactly one stream. Classes without a configuration or dataType
        // contribute an empty stream.
        return kClassArray.map { kClass ->
            val configuration = kClassToConfigurationMap[kClass]
            if (configuration == null) {
                Flowable.empty()
            } else {
                val dataType = configuration.dataType
                if (dataType == null) {
                    Flowable.empty()
                } else {
                    val dataManager = eventDataManagerMap[kClass]
                    if (dataManager == null) {
                        getHandlerEvent(kClass)
                    } else {
                        // Replays current state: if the manager holds three entries, a new
                        // subscriber first gets one Output listing those three values, then the
                        // live handler events.
                        val latestDataMap = dataManager.getLatestDataMap()
                        val latestData = latestDataMap.values.toList()
                        if (latestData.isNotEmpty()) getHandlerEvent(kClass).startWith(
                            ChannelEvent.Message.Output(
                                dataType,
                                latestData
                            )
                        ) else getHandlerEvent(kClass)
                    }
                }
            }
        }
    }

    private fun getHandlerEvent(kClass: KClass<*>): Flowable<ChannelEvent> {
        // Only Additional configurations get a handler stream; any other registered configuration
        // yields an empty stream.
        val configuration = kClassToConfigurationMap[kClass] as? SubscriptionConfiguration.Additional
            ?: return Flowable.empty()

        // 處理器事件快取
        val historyEventMap = handlerEventMap
        val key = configuration.dataType
        val cacheEvent = historyEventMap[key]

        return if (cacheEvent == null) {
            val event = channelEvent.filter { notification ->
                notification.belongsTo(configuration)
            }.doOnSubscribe {
                // Cancels any delayed teardown left by an earlier cancel, so a quick resubscribe
                // keeps the cached stream and its history subscription.
                removeAndCancelDelayJob(configuration.dataType)

                doAfterHasSubscribers(
                    channelEventProcessor
                ) {
                    // Prevents a second history subscription for the same dataType when the
                    // subscribe callback runs again while one is still held.
                    if (containsDisposable(configuration.dataType)) return@doAfterHasSubscribers
                    // History items and errors are re-emitted into channelEventProcessor, which
                    // feeds channelEvent. An error becomes a ChannelEvent.Error item instead of
                    // terminating this stream.
                    val result = getHistoryChannelEvent(kClass, configuration)
                        .subscribe({ channelEvent ->
                            channelEventProcessor.onNext(channelEvent)
                        }, { throwable ->
                            channelEventProcessor.onNext(
                                ChannelEvent.Error(
                                    dataType = configuration.dataType,
                                    throwable = throwable
                                )
                            )
                        })
                    // Stored under dataType so the delayed cancel path can remove it and
                    // containsDisposable can detect it.
                    result.addDisposable(configuration.dataType)
                }
            }.doOnCancel {
                // Teardown is delayed rather than immediate. When it runs, it drops the history
                // disposable and the cached stream, so the next call builds a fresh one.
                delayOnCancel(configuration.dataType) {
                    removeDisposable(configuration.dataType)
                    handlerEventMap.remove(configuration.dataType)
                }
            }.share()
            // If another caller cached a stream for this key between the lookup and this put, that
            // stream is returned and the one built here is discarded without ever being
            // subscribed.
            val putResult = historyEventMap.putIfAbsent(key, event)
            putResult ?: event
        } else cacheEvent
    }

    /**
     * 歷史事件通道
     */
    internal fun getHistoryChannelEvent(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration.Additional
    ): Flowable<ChannelEvent> {
        // 歷史事件快取
        val historyEventMap = historyEventMap
        val key = configuration.dataType
        val cacheEvent = historyEventMap[key]

        return if (cacheEvent == null) {
            // On first subscription the stream logs, ensures a data manager exists, and defers the
            // fetch decision until the channel, history and websocket processors all have
            // subscribers.
            val event =
                historyEvent.doOnSubscribe {
                    // created data manager
                    logOnSubscribe(configuration.dataType)
                    checkOrCreateDataManager(kClass, configuration)
                    doAfterDataFlowHasSubscribers {
                        checkOrFetchHistory(kClass, configuration)
                    }
                }.doOnCancel {
                    // Dropping the manager means the next subscription starts with a new, empty
                    // SimpleDataManager.
                    eventDataManagerMap.remove(kClass)
                    // Cancelling this class's history stream drops only its own entry, so this
                    // class refetches history on its next subscription.
                    additionParamMap.remove(kClass)
                }.filter { historyChannelEvent ->
                    historyChannelEvent.belongsTo(configuration)
                }.share()
            val putResult = historyEventMap.putIfAbsent(key, event)
            putResult ?: event
        } else cacheEvent
    }

    /**
     * 建立或取得歷史事件的資料管理器
     */
    internal fun checkOrCreateDataManager(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // Creates a manager only when none exists, so data already held for the class is kept.
        if (eventDataManagerMap[kClass] == null) {
            eventDataManagerMap[kClass] = SimpleDataManager(
                configuration.targetFinder,
                configuration.parser
            )
        }
    }

    /**
     * 歷史事件所有訂閱者訂閱完成後接著執行任務
     */
    internal fun doAfterDataFlowHasSubscribers(block: () -> Unit) {
        // The block waits on all three processors, since fetched history travels through
        // historyEventProcessor and then channelEventProcessor.
        doAfterHasSubscribers(
            channelEventProcessor,
            historyEventProcessor,
            webSocketProvider.processor,
        ) {
            block()
        }
    }

    /**
     * 檢查是否需要重新拉取歷史事件
     */
    internal fun checkOrFetchHistory(kClass: KClass<*>, configuration: SubscriptionConfiguration) {
        // Without the signal, the class is marked false so that checkReferenceSubscriptionStatus
        // fetches for it once the signal subscription arrives.
        if (receiveLiquidationSignalSubscription.not()) {
            additionParamMap[kClass] = false
            return
        }

        // 如果需要重新拉取歷史事件
        if (additionParamMap[kClass] == true) return
        // The class is marked true right after the fetch is launched, not after it completes,
        // because fetchHistory only starts a coroutine.
        fetchHistory(configuration, force = false)
        additionParamMap[kClass] = true
    }

    /**
     * 拉取歷史事件(主站)
     *
     * @param configuration 組態
     */
    internal fun fetchHistory(
        configuration: SubscriptionConfiguration,
        force: Boolean = false
    ) {
        // Only the ALL recover type with an Additional configuration fetches anything; every other
        // case does nothing.
        when (configuration.recoverType) {
            // 拉取全部歷史事件
            Information.Recover.ALL -> if (configuration is SubscriptionConfiguration.Additional) {
                fetchHistoryAll(configuration, force = force)
            }
            else -> {}
        }
    }

    /**
     * 主站各別事件
     *
     * @param configuration 組態
     */
    private fun fetchHistoryAll(configuration: SubscriptionConfiguration.Additional, force: Boolean = false) {
        ioScope.launch {
            val nowTime = CalendarUtil.getTaiwanTime()
            val saveSuffix = configuration.getSaveSuffix()

            // When checkCacheStrategy returns true, refetch equals force; otherwise a refetch
            // always happens. So force=true from refreshAdditionData goes remote, and force=false
            // reads local rows.
            val refetch = if (checkCacheStrategy(saveSuffix, configuration, nowTime)) {
                force
            } else {
                true
            }

            if (refetch.not()) {
                // fetch from local cache
                fetchLocalCacheAll(configuration, nowTime)
            } else {
                fetchAdditionAll(configuration)
            }
        }
    }

    /**
     * 拉取主站資料
     */
    private suspend fun fetchAdditionAll(
        configuration: SubscriptionConfiguration.Additional,
    ): Unit = withContext(ioDispatcher) {
        // 歷史事件是否需要快取
        val isNeedToCache = configuration.cacheStrategy !is CacheStrategy.Non

        val recover = configuration.recover
        // A recover value that is not Recover.All returns without emitting anything, so
        // subscribers get neither data nor an error.
        if (recover !is Recover.All) return@withContext
        webImpl.getAll(apiParam, recover.columns, configuration.dataType)
            .onSuccess { historyDataList ->

                val flowableData = withContext(ioDispatcher + NonCancellable) {
                    // The enclosing NonCancellable context lets the expiry calculation, row
                    // prefixing and both saves run to the end even if the calling coroutine is
                    // cancelled partway through.
                    val calendar = withContext(operatorDispatcher) {
                        cacheTimeCalculator.getExpiredTime(
                            CalendarUtil.getTaiwanTime(),
                            configuration.cacheStrategy
                        )
                    }

                    val columnDataList = withContext(operatorDispatcher) {
                        historyDataList.map { itemData ->
                            // 每筆資料最前方加上 dataType
                            val data = itemData.toMutableList().apply {
                                // A row ["a","b"] with dataType "X" becomes ["X","a","b"]. The
                                // copy via toMutableList leaves the fetched row unchanged.
                                add(0, configuration.dataType)
                            }
                            data
                        }
                    }

                    // Empty results and the Non strategy skip persistence but are still emitted
                    // below. An empty list still arrives as an Addition with no data.
                    if (columnDataList.isNullOrEmpty() || isNeedToCache.not()) return@withContext columnDataList

                    val saveSuffix = configuration.getSaveSuffix()

                    // save expire time
                    saveToLocalStrategy(
                        expiredTime = calendar,
                        suffix = saveSuffix,
                        type = configuration.dataType,
                        version = configuration.version
                    )

                    // save to local
                    saveToAdditionCache(
                        data = columnDataList,
                        suffix = saveSuffix,
                        type = configuration.dataType,
                        expiredTime = calendar.timeInMillis,
                        version = configuration.version
                    )
                    // Rows are saved with the same suffix, dataType and version that
                    // fetchLocalCacheAll later uses to read them back.
                    columnDataList
                }

                // Reaches subscribers through historyEvent, the filter in getHistoryChannelEvent,
                // and then channelEventProcessor.
                historyEventProcessor.onNext(
                    ChannelEvent.Message.History.Addition(
                        additionType = configuration.dataType,
                        dataCollection = flowableData
                    )
                )

            }
            .onFailure { exception ->
                historyEventProcessor.onNext(
                    ChannelEvent.Error(
                        dataType = configuration.dataType,
                        throwable = exception
                    )
                )
            }
    }

    /**
     * 取得本地歷史事件
     */
    private suspend fun fetchLocalCacheAll(
        configuration: SubscriptionConfiguration.Additional,
        nowTime: Calendar
    ) = withContext(ioDispatcher) {
        val saveSuffix = configuration.getSaveSuffix()

        // Rows are looked up by the combined type key from getSaveType, the current time in
        // milliseconds and the configuration version.
        val result = additionDao.getAll(
            type = getSaveType(configuration.dataType, saveSuffix),
            time = nowTime.timeInMillis,
            version = configuration.version
        ).let { list ->
            withContext(operatorDispatcher) {
                // Rows are converted with outputData on the operator dispatcher rather than the IO
                // one.
                list.outputData()
            }
        }
        historyEventProcessor.onNext(
            ChannelEvent.Message.History.Addition(
                additionType = configuration.dataType,
                dataCollection = result
            )
        )
    }

    /**
     * 取得自訂的存檔後綴
     */
    protected fun SubscriptionConfiguration.Additional.getSaveSuffix(): String {
        // The suffix is the recover object's simple class name; for example, a Recover.All
        // instance gives "All". A class without a simple name gives the string "null".
        return recover::class.simpleName.toString()
    }

    final override fun refreshAdditionData(
        kClass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        // Stored data is cleared at once, while the forced remote fetch starts only after the wait
        // below.
        val dataManger = eventDataManagerMap[kClass]
        dataManger?.onDataClear()
        ioScope.launch {
            // The wait is 30 * 1000 = 30000 milliseconds.
            delay(TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME)
            fetchHistory(
                configuration = configuration,
                force = true,
            )
        }
    }

    override fun onReceiveSubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        subscription: ChannelEvent.Subscription.Subscribe
    ) {
        // A subscription to the liquidation signal enables history fetching for every class; it
        // does not check a configuration first.
        if (subscription.dataType == "ILiquidationSignal") {
            receiveLiquidationSignalSubscription = true
            checkReferenceSubscriptionStatus(needKClass)
            return
        }

        val configuration = kClassToConfigurationMap[sourceKClass]
        // Any other subscription is acted on only when it belongs to the source class's
        // configuration.
        if (configuration == null || subscription.belongsTo(configuration).not()) return

        // 外面有訂閱者時才做事
        checkReferenceSubscriptionStatus(needKClass)
    }

    /**
     * 檢查引用訂閱狀態
     *
     * @param needKClass 需要訂閱的來源類別
     */
    private fun checkReferenceSubscriptionStatus(needKClass: KClass<*>) {
        // Without the signal nothing is scheduled. A class absent from the map or already marked
        // true is not fetched again by the block below.
        if (receiveLiquidationSignalSubscription.not()) return
        val configuration = kClassToConfigurationMap[needKClass] ?: return
        doAfterDataFlowHasSubscribers {
            if (additionParamMap[needKClass] == false) {
                fetchHistory(configuration = configuration, force = false)
                additionParamMap[needKClass] = true
            }
        }
    }

    override fun onReceiveUnsubscribe(
        needKClass: KClass<*>,
        sourceKClass: KClass<*>,
        unSubscription: ChannelEvent.Subscription
    ) {
        if (unSubscription.dataType == "ILiquidationSignal") {
            // 清算訊號被釋放了
            receiveLiquidationSignalSubscription = false
            // Releasing the signal keeps every known class but marks it false, so each one fetches
            // again the next time the signal subscription arrives.
            val temp = additionParamMap.mapValues { (_, _) ->
                false
            }
            additionParamMap.clear()
            additionParamMap.putAll(temp)
            return
        }

        val configuration = kClassToConfigurationMap[sourceKClass]
        // Unsubscriptions are acted on only when they belong to the source class's configuration.
        if (configuration == null || unSubscription.belongsTo(configuration).not()) return

        // 清算訊號若釋放了就不做任何事情
        if (receiveLiquidationSignalSubscription.not()) return

        // 將狀態更新為允許下次訂閱時需要拉取歷史資料
        additionParamMap[needKClass] = false
    }

    override fun onReceiveClose() {
        // Closing resets the signal flag and marks every known class false, the same as releasing
        // the signal. The isEmpty return only skips putting back an empty map.
        receiveLiquidationSignalSubscription = false
        val temp = additionParamMap.mapValues { (_, _) ->
            false
        }
        additionParamMap.clear()
        if (temp.isEmpty()) return
        additionParamMap.putAll(temp)
    }

    /**
     * TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME is read by refreshAdditionData before its forced fetch.
     */
    companion object {

        /**
         * 重新拉取歷史事件前的等待時間(毫秒)
         */
        const val TEMP_COMMODITY_DELAY_FETCH_WAIT_TIME = 30 * 1000L
    }
}
