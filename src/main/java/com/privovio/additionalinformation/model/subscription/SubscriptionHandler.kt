/*
 * Keeps the WebSocket subscription state for a family of data channels and routes incoming events
 * through two serialized publish pipelines, one for channel events and one for history events. On
 * each socket Open it resubscribes every stored channel parameter not yet flagged as successful.
 * On Close it resets every flag and cancels both coroutine scopes, which the scope getters
 * recreate on next access. Rx disposables and delayed cancel jobs are both keyed by getUnitName
 * strings of the form "typeName_suffix". Logging wrappers are gated by the companion flags DEBUG
 * and IS_LOG_REALTIME.
 */
package com.privovio.additionalinformation.model.subscription

import android.util.Log
import com.privovio.additionalinformation.ext.toMemoryPosition
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.LiquidationSignalParser
import com.privovio.additionalinformation.model.remote.Api
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.WebSocketEvent
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.ChannelEvent.Message
import com.privovio.additionalinformation.model.vo.ChannelEvent.Message.History
import com.privovio.additionalinformation.model.vo.ChannelEvent.Message.RealTime
import com.privovio.additionalinformation.model.vo.ChannelEvent.Subscription
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.BackpressureOverflowStrategy
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import io.reactivex.rxkotlin.addTo
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

/**
 * WS 訂閱控制
 */
abstract class SubscriptionHandler(
    internal val webSocketProvider: IWebSocketProvider,
    internal val webImpl: AdditionalInformationRevisitWeb,
    internal val apiParam: MemberApiParam,
    protected val kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    internal val eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    internal val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SubscriptionHandlerBase {

    companion object {
        // Subscription Debug
        const val SUBSCRIPTION_EVENT_TAG = "SubscriptionDebug"
        // RealTime Debug
        const val REAL_TIME_EVENT_TAG = "RealTimeDebug"
        // History Debug
        const val HISTORY_EVENT_TAG = "HistoryDebug"
        // Error Debug
        const val ERROR_EVENT_TAG = "ErrorDebug"

        const val OUTPUT_EVENT_TAG = "OutputDebug"

        const val CHANNEL_WEBSOCKET_EVENT_TAG = "ChannelWsEvent"

        const val DATA_FLOW = "Flowable"

        const val STATUS_NAME = "status"

        const val REAL_TIME_NAME = "realTime"

        /**
         * Wait used by delayOnCancel before its block runs: 60 000 ms, one minute.
         */
        private const val DEFAULT_ON_CANCEL_WAIT_TIME = 60_000L

        // 資料訂閱流程的等待以及超時常數
        private const val DEFAULT_WAIT_CONSTRUCT_TIME = 50L

        /**
         * Total polling budget for doAfterHasSubscribers. With 50 ms steps a retry is launched
         * while the accumulated time is at most 60 000, so checks happen for elapsedTime 0, 50, …,
         * 60 000: 1201 checks, the last about 60.05 s after the first call.
         */
        private const val DEFAULT_WAIT_CONSTRUCT_TIME_OUT_TIME = 60_000L

        // debug log config
        // 開啟實時資料 debug
        // 決策資料 - original data - real time
        // WS 至 BufferAfter 資料
        // Output 資料
        internal var IS_LOG_REALTIME = false

        // 開啟 debug log 功能
        internal var DEBUG = false

        /**
         * Buffer size for the channel and history pipelines: each emitted list holds exactly one
         * event, which map { it[0] } unwraps again.
         */
        const val SINGLE_SIZE = 1
    }

    /**
     * 解析多種急跌急漲訊號
     */
    protected val liquidationSignalParser by lazy { LiquidationSignalParser() }

    /**
     * 資料轉換的 Scope
     */
    private var _ioScope = CoroutineScope(ioDispatcher + SupervisorJob())
    /**
     * Under a lock on this handler, a cancelled scope (for example after onCancel) is replaced
     * with a fresh one, so later launches still run. Jobs started on the old scope stay cancelled.
     */
    internal val ioScope: CoroutineScope
        get() = synchronized(this) {
            if (_ioScope.isActive.not()) {
                _ioScope = CoroutineScope(ioDispatcher + SupervisorJob())
            }
            _ioScope
        }
    private var _operatorScope = CoroutineScope(operatorDispatcher + SupervisorJob())
    /**
     * Same replace-when-cancelled rule as ioScope, for the scope that delayOnCancel and
     * doAfterHasSubscribers launch on.
     */
    protected val operatorScope: CoroutineScope
        get() = synchronized(this) {
            if (_operatorScope.isActive.not()) {
                _operatorScope = CoroutineScope(operatorDispatcher + SupervisorJob())
            }
            _operatorScope
        }

    abstract val dataTypeToKClassMap: Map<String, KClass<*>>

    /**
     * ws 斷線後超過一定時間就將邏輯關閉 (服務 ws recover 後重啟)
     */
    protected val onCancelJobMap: ConcurrentHashMap<String, Job> by lazy {
        // Keyed by getUnitName; delayOnCancel puts a job here and removeAndCancelDelayJob takes it
        // out.
        ConcurrentHashMap<String, Job>()
    }

    /**
     * 歷史資料的入口
     */
    internal val historyEventProcessor = PublishProcessor.create<ChannelEvent>()

    /**
     * 歷史資料的取代 (可自行決定是否取代)
     */
    protected val historyEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent>> by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        ConcurrentHashMap()
    }

    /**
     * Key to SubscribeChannel; each entry carries subscribeParamWithResult, a list of (succeeded
     * flag, param) pairs. webSocketEvent reads the flags on Open and rewrites them on Close.
     */
    protected val subscriptionMap: ConcurrentHashMap<String, SubscribeChannel> by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        ConcurrentHashMap()
    }

    /**
     * 資料來源的入口
     */
    internal val channelEventProcessor = PublishProcessor.create<ChannelEvent>()

    /**
     * rx 的管理
     */
    protected val disposable = CompositeDisposable()

    /**
     * Keys come from getUnitName; every value here was also added to the disposable composite by
     * addDisposable.
     */
    protected val disposableMap: ConcurrentHashMap<String, Disposable> by lazy {
        ConcurrentHashMap<String, Disposable>()
    }

    /**
     * channelObservable 的取代 (可自行決定是否取代)
     */
    internal val handlerEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent>> by lazy(
        LazyThreadSafetyMode.SYNCHRONIZED
    ) {
        ConcurrentHashMap()
    }

    /**
     * ws 信號，對應開收狀態給予統一操作
     */
    protected val webSocketEvent: Flowable<WebSocketEvent> by lazy {
        // Because of share(), the doOnNext side effects below run once per socket event however
        // many collectors there are. They run only while at least one collector is subscribed. The
        // debug flags are read once, when this lazy value is first built.
        eventDebugLog(webSocketProvider.event)
            .doOnNext { event ->
                if (event is WebSocketEvent.Open) {
                    // A snapshot of the map is taken with toList. Only params whose flag is false
                    // are kept, e.g. [(true, A), (false, B)] gives [B].
                    subscriptionMap.values.toList().map { subscribe ->
                        val base = subscribe.base
                        val historyParams = subscribe.subscribeParamWithResult
                            .map {
                                if (it.first) null
                                else it.second
                            }
                            .mapNotNull { it }
                        (base to historyParams)
                    }.forEach { pair ->
                        val base = pair.first
                        val historyList = pair.second
                        // With exactly one pending param, an empty WebSocket param subscribes with
                        // base only. With zero or several params the else branch runs: each param
                        // is subscribed separately, and an empty list makes no subscribe call.
                        when (historyList.size) {
                            1 -> {
                                val param = historyList.first()
                                    .getParam(Api.WebSocket)
                                if (param.isEmpty()) {
                                    webSocketProvider.subscribe(base)
                                } else {
                                    webSocketProvider.subscribe(base, param)
                                }
                            }
                            else -> {
                                // map is used only for its side effect; the resulting list is
                                // discarded.
                                historyList.map {
                                    webSocketProvider.subscribe(base, it.getParam(Api.WebSocket))
                                }
                            }
                        }
                    }
                } else if (event is WebSocketEvent.Closed) {
                    //關閉的時候，把result狀態更新，reconnect的時候會再訂閱
                    subscriptionMap.map {
                        // Every flag becomes false while the param is kept, so the next Open
                        // resubscribes all params of every channel.
                        val value = it.value
                        val newResult = value.subscribeParamWithResult.map {
                            val param = it.second
                            (false to param)
                        }
                        it.key to value.copy(subscribeParamWithResult = newResult)
                    }.let { map ->
                        subscriptionMap.clear()
                        subscriptionMap.putAll(map)
                    }
                    // 執行取消相關邏輯
                    onCancel()
                }
            }.share()
    }

    /**
     * 歷史資料
     */
    protected val historyChannelEvent: Flowable<ChannelEvent> by lazy {
        // toSerialized lets onNext be called from several threads. Up to Flowable.bufferSize()
        // events are held for slow consumers, and the oldest are dropped when full, with no
        // overflow callback. share() multicasts one upstream subscription.
        historyEventProcessor
            .toSerialized()
            .onBackpressureBuffer(Flowable.bufferSize().toLong(), null, BackpressureOverflowStrategy.DROP_OLDEST)
            .buffer(SINGLE_SIZE)
            .map { it[0] }
            .share()
    }

    /**
     * WS 接收的一些必須經過此管道
     * 如: subscription, error
     */
    protected val channelEvent: Flowable<ChannelEvent> by lazy {
        // Same pipeline as historyChannelEvent, applied to channelEventProcessor.
        channelEventProcessor
            .toSerialized()
            .onBackpressureBuffer(Flowable.bufferSize().toLong(), null, BackpressureOverflowStrategy.DROP_OLDEST)
            .buffer(SINGLE_SIZE)
            .map { it[0] }
            .share()
    }

    override fun onReceiveClose() {
        super.onReceiveClose()
    }

    override fun onReceiveSubscribe(needKClass: KClass<*>, sourceKClass: KClass<*>, subscription: ChannelEvent.Subscription.Subscribe) {
        super.onReceiveSubscribe(needKClass, sourceKClass, subscription)
    }

    override fun onReceiveUnsubscribe(needKClass: KClass<*>, sourceKClass: KClass<*>, unSubscription: ChannelEvent.Subscription) {
        super.onReceiveUnsubscribe(needKClass, sourceKClass, unSubscription)
    }

    /**
     * Cancelling both scopes also cancels pending doAfterHasSubscribers retries and delayOnCancel
     * waits, so their blocks never run. Entries in onCancelJobMap are not removed here. The
     * getters create new scopes on next use.
     */
    protected fun onCancel() {
        ioScope.cancel()
        operatorScope.cancel()
    }

    /**
     * Builds the shared key for disposableMap and onCancelJobMap, e.g. ("A", "x") gives "A_x".
     */
    fun getUnitName(typeName: String, suffix: String): String {
        return "${typeName}_$suffix"
    }

    /**
     * Adding twice under one name overwrites the map entry, but the earlier Disposable stays in
     * the composite, so removeDisposable reaches only the newest one.
     */
    internal fun Disposable.addDisposable(typeName: String, suffix: String = "") {
        addTo(disposable)
        disposableMap[getUnitName(typeName, suffix)] = this
    }

    internal fun containsDisposable(typeName: String, suffix: String = ""): Boolean {
        return disposableMap.containsKey(getUnitName(typeName, suffix))
    }

    /**
     * CompositeDisposable.remove also disposes the removed item, so this ends that subscription,
     * not just its tracking.
     */
    internal fun removeDisposable(typeName: String, suffix: String = "") {
        disposableMap.remove(getUnitName(typeName, suffix))?.let {
            disposable.remove(it)
        }
    }

    /**
     * [sources] 內的所有 [FlowableProcessor] 需全部存在訂閱才執行 [block]。
     * 會一直等待直至滿足訂閱或超時。
     */
    internal fun doAfterHasSubscribers(
        vararg sources: FlowableProcessor<*>,
        elapsedTime: Long = 0,
        block: () -> Unit
    ) {
        // An empty vararg would make all() true at once, so it is rejected before any wait starts.
        if (sources.isEmpty()) {
            throw IllegalArgumentException("Sources must not be empty")
        }
        // Each attempt is a fresh coroutine on operatorScope that sleeps 50 ms and then checks
        // hasSubscribers on every processor. Retrying launches a new coroutine instead of looping.
        // If the budget runs out, block is never called and nothing is reported.
        operatorScope.launch {
            delay(DEFAULT_WAIT_CONSTRUCT_TIME)
            val allHaveSubscribers = sources.all {
                it.hasSubscribers()
            }
            if (allHaveSubscribers) {
                block.invoke()
            } else {
                val currentElapsedTime = elapsedTime + DEFAULT_WAIT_CONSTRUCT_TIME
                // Example: a call with elapsedTime 59 950 computes 60 000 and retries once more;
                // that retry computes 60 050 and stops.
                if (currentElapsedTime <= DEFAULT_WAIT_CONSTRUCT_TIME_OUT_TIME) {
                    doAfterHasSubscribers(*sources, elapsedTime = currentElapsedTime, block = block)
                }
            }
        }
    }

    /**
     * delay [DEFAULT_ON_CANCEL_WAIT_TIME] 時間後執行 [block]。
     * 可再次觸發 [removeAndCancelDelayJob] 以取消 delay。
     */
    internal fun delayOnCancel(typeName: String, suffix: String = "", block: () -> Unit) {
        val unitName = getUnitName(typeName, suffix)
        // Scheduling again under the same name replaces the map entry and cancels the earlier
        // job, so only the newest block fires.
        onCancelJobMap.put(unitName, operatorScope.launch {
            logDelayOnCancel(unitName, true)
            // delay is cancellable, so removeAndCancelDelayJob or onCancel during the minute
            // prevents block from running.
            delay(DEFAULT_ON_CANCEL_WAIT_TIME)
            block.invoke()
            // This removes the entry only after block returns. If block throws, the entry stays in
            // the map; if a newer job took this name, that job's entry is left in place.
            onCancelJobMap.remove(unitName, coroutineContext.job)
            logDelayOnCancel(unitName, false)
        })?.cancel()
    }

    /**
     * 移除並取消 delay job。
     */
    internal fun removeAndCancelDelayJob(typeName: String, suffix: String = "") {
        // If the job already finished and removed itself, remove returns null and nothing happens.
        onCancelJobMap.remove(getUnitName(typeName, suffix))?.run {
            if (isActive) {
                cancel()
            }
        }
    }

    // region debug log

    protected fun Flowable<ChannelEvent>.channelDebugLog(
        flowName: String,
        predicate: (Subscription) -> Boolean
    ): Flowable<ChannelEvent> {
        // Branch order decides what is logged. Both flags on logs every event kind. DEBUG alone
        // skips RealTime and Output. IS_LOG_REALTIME alone logs only RealTime and Output. Neither
        // returns the same Flowable with no added stage. Each map returns its input, so events
        // pass through unchanged, and predicate filters only which Subscription events are logged.
        return when {
            DEBUG && IS_LOG_REALTIME -> this.map {
                when (it) {
                    is Message.RealTime -> realTimeEventLog(flowName, it)
                    is Subscription -> if (predicate(it)) {
                        subscribeStatusLog(flowName, it)
                    }
                    is Message.History -> historyEventLog(flowName, it)
                    is ChannelEvent.Error -> errorEventLog(flowName, it)
                    is Message.Output -> outputEventLog(it, flowName)
                    else -> {}
                }
                it
            }
            DEBUG -> this.map {
                when (it) {
                    is Subscription -> if (predicate(it)) {
                        subscribeStatusLog(flowName, it)
                    }
                    is Message.History -> historyEventLog(flowName, it)
                    is ChannelEvent.Error -> errorEventLog(flowName, it)
                    else -> {}
                }
                it
            }
            IS_LOG_REALTIME -> this.map {
                when (it) {
                    is Message.RealTime -> realTimeEventLog(flowName, it)
                    is Message.Output -> outputEventLog(it, flowName)
                    else -> {}
                }
                it
            }
            else -> this
        }
    }

    /**
     * Each line includes the socket's memory position so events from different sockets can be told
     * apart.
     */
    private fun subscribeStatusLog(flowName: String, event: Subscription) {
        when (event) {
            is Subscription.Subscribe.Success -> {
                Log.d(
                    SUBSCRIPTION_EVENT_TAG,
                    "${getClassSimpleName()} $flowName ${event.webSocket.toMemoryPosition()} Subscribe.Success ${event.dataType}, event: $event"
                )
            }
            is Subscription.Subscribe.Failed -> Log.d(
                SUBSCRIPTION_EVENT_TAG,
                "${getClassSimpleName()} $flowName ${event.webSocket.toMemoryPosition()} Subscribe.Failed ${event.dataType}, event: $event"
            )
            is Subscription.Unsubscribe.Success -> Log.d(
                SUBSCRIPTION_EVENT_TAG,
                "${getClassSimpleName()} $flowName ${event.webSocket.toMemoryPosition()} Unsubscribe.Success ${event.dataType}, event: $event"
            )
            is Subscription.Unsubscribe.Failed -> Log.d(
                SUBSCRIPTION_EVENT_TAG,
                "${getClassSimpleName()} $flowName ${event.webSocket.toMemoryPosition()} Unsubscribe.Failed ${event.dataType}, event: $event"
            )
        }
    }

    private fun realTimeEventLog(flowName: String, event: RealTime) {
        when (event) {
            is RealTime.CleanSign -> {
                Log.d(
                    REAL_TIME_EVENT_TAG,
                    "$flowName ${event.javaClass.simpleName} ${event.marketType} ${event.flowGroup}"
                )
            }
            is RealTime.RawData -> {
                Log.d(
                    REAL_TIME_EVENT_TAG,
                    "$flowName ${event.javaClass.simpleName} ${event.dataType}"
                )
            }
            is RealTime.CleanData -> {
                Log.d(
                    REAL_TIME_EVENT_TAG,
                    "$flowName ${event.javaClass.simpleName} $event"
                )
            }
        }
    }

    private fun historyEventLog(flowName: String, event: History) {
        when (event) {
            is History.RealTime -> {
                Log.d(
                    HISTORY_EVENT_TAG,
                    "$flowName ${event::class.java.simpleName} ${event.dataType}"
                )
            }
            is History.Addition -> {
                // Logged at error level, since History.Addition events are reported as not
                // expected on this flow.
                Log.e(
                    HISTORY_EVENT_TAG,
                    "This is not able to see addition data flow Class(${event.javaClass.simpleName}) type(${event.additionType}) here."
                )
            }
        }
    }

    private fun errorEventLog(
        flowName: String,
        event: ChannelEvent.Error
    ) {
        // The throwable is passed to Log.d so its stack trace is printed.
        Log.d(
            ERROR_EVENT_TAG,
            "$flowName ${event::class.java.simpleName} ${event.dataType}",
            event.throwable
        )
    }

    protected fun Flowable<List<RealTime.RawData>>.bufferEventLog(): Flowable<List<RealTime.RawData>> {
        // The flag is read once when the chain is assembled, not per event, so toggling
        // IS_LOG_REALTIME later does not affect chains already built. The same holds for
        // channelDebugLog and eventDebugLog.
        if (IS_LOG_REALTIME) {
            return this.doOnNext { eventCollection ->
                Log.d(REAL_TIME_EVENT_TAG, "buffer size: ${eventCollection.size}")
            }
        }
        return this
    }

    protected fun Flowable<Message.Output>.bufferAfterEventLog(): Flowable<Message.Output> {
        if (IS_LOG_REALTIME) {
            return this.doOnNext { event ->
                Log.d(OUTPUT_EVENT_TAG, "bufferAfter ${event::class.java.simpleName} $event")
            }
        }
        return this
    }

    private fun outputEventLog(
        event: Message.Output,
        flowName: String
    ) {
        Log.d(
            OUTPUT_EVENT_TAG,
            "$flowName ${event::class.java.simpleName} $event"
        )
    }

    private fun eventDebugLog(flowable: Flowable<WebSocketEvent>): Flowable<WebSocketEvent> {
        if (DEBUG) {
            // Open and Closed log this handler's identity, the part of toString after "@". Message
            // logs the source flowable's identity, and only when IS_LOG_REALTIME is also on.
            return flowable.map {
                when (it) {
                    is WebSocketEvent.Open -> Log.d(
                        CHANNEL_WEBSOCKET_EVENT_TAG,
                        "Open ${this.toString().substringAfter("@")} ${getClassSimpleName()}"
                    )
                    is WebSocketEvent.Closed.Failure, is WebSocketEvent.Closed.Complete -> Log.d(
                        CHANNEL_WEBSOCKET_EVENT_TAG,
                        "Closed ${this.toString().substringAfter("@")}, ${getClassSimpleName()}"
                    )
                    is WebSocketEvent.Message -> {
                        if (IS_LOG_REALTIME) {
                            Log.d(
                                CHANNEL_WEBSOCKET_EVENT_TAG,
                                " ${flowable.toString().substringAfter("@")} Message: $it"
                            )
                        }
                    }
                }
                it
            }
        }
        return flowable
    }

    internal fun logOnSubscribe(typeName: String) {
        if (DEBUG) {
            Log.d(DATA_FLOW, "onSubscribe-typeName: $typeName")
        }
    }

    private fun logDelayOnCancel(typeName: String, isStart: Boolean) {
        if (DEBUG) {
            Log.d(DATA_FLOW, "onCancel-typeName: $typeName ${if (isStart) "start" else "end"}")
        }
    }

    /**
     * orEmpty covers classes without a simple name, such as anonymous subclasses, where simpleName
     * is null.
     */
    private fun getClassSimpleName() = this::class.simpleName.orEmpty()

    // endregion
}
