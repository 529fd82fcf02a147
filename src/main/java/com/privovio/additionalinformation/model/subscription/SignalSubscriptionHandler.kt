/*
 * Turns requested classes with real-time configurations into event streams, combining cached
 * latest data, live WebSocket messages, subscription replies and history. getChannel builds one
 * stream per class through getChannelEvent and getHandlerEvent. getHandlerEvent keeps one shared
 * stream per data type in handlerEventMap: the stream's first subscriber triggers onSubscribe, and
 * later callers trigger subscribeOtherParam for their own parameters. subscriptionMap holds, per
 * data type, pairs of (server accepted?, parameter); getStatusChannelEvent updates it from
 * Subscribe Success and Failed replies, creates the data manager and starts fetchHistory. When the
 * last subscriber leaves a shared stream, its map entries are removed and accepted parameters are
 * unsubscribed.
 */
package com.privovio.additionalinformation.model.subscription

import android.util.Log
import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.ext.belongsTo
import com.privovio.additionalinformation.ext.toChannelEvent
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.ISignalParser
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
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.jvm.internal.Ref
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor passes most dependencies up to CacheHandler and keeps only managerFactoryMap and
 * jsonParser; the dispatchers default to Dispatchers.Default and Dispatchers.IO.
 */
abstract class SignalSubscriptionHandler constructor(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    strategyDao: StrategyDao,
    additionDao: AdditionDao,
    private val managerFactoryMap: Map<KClass<*>, MultipleDataManager.Factory?>,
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
     * Subclasses supply one parser per class, and a value may be null.
     */
    abstract val signalParserMap: Map<KClass<*>, ISignalParser?>

    /**
     * One shared status stream per data type string; getStatusChannelEvent's cancel handler
     * removes the entry so the next request builds a new stream.
     */
    private val statusChannelEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * One shared real-time stream per data type; it is cleared together with the status stream for
     * the same type.
     */
    private val realTimeChannelEventMap: ConcurrentHashMap<String, Flowable<ChannelEvent.Message>> by lazy {
        ConcurrentHashMap()
    }

    /**
     * Built once, on first use. HistoryEventMapper yields (keep, event) pairs and only kept events
     * go on; getHistoryChannelEvent then narrows this stream per data type.
     */
    private val historyEvent: Flowable<ChannelEvent> by lazy {
        historyEventProcessor.map(HistoryEventMapper(HistoryEventScope(this, eventDataManagerMap)))
            .filter { it.first }.map { it.second }
    }

    //<editor-fold desc="Parent">
    final override fun getChannel(
        klass: Array<KClass<*>>,
        params: Array<Array<IHistoryParam>>,
    ): Flowable<ChannelEvent> {
        // An empty class array gives a stream that completes at once without events.
        return if (klass.isEmpty()) Flowable.empty()
        else {
            val channel = getChannelEvent(kClassArray = klass, paramArray = params)
            // A single stream is returned unchanged; several are merged, so events interleave in
            // arrival order and the merged stream completes only when every source completes.
            if (channel.size == 1) channel.first()
            else Flowable.merge(channel)
        }
    }

    private fun getChannelEvent(
        kClassArray: Array<KClass<*>>,
        paramArray: Array<Array<IHistoryParam>>
    ): List<Flowable<ChannelEvent>> {
        // The result has the same size and order as kClassArray, and paramArray is read at the
        // same index. A class without a RealTime configuration, including one with no
        // configuration, contributes an empty stream.
        return kClassArray.mapIndexed { index, kClass ->
            val configuration =
                kClassToConfigurationMap[kClass]
            if (configuration is SubscriptionConfiguration.RealTime) {
                val realTimeDataType = configuration.dataType
                val params: Array<IHistoryParam> = paramArray[index]
                // Only a MultipleDataManager can answer getLatestData; with any other manager, or
                // none, no cached data is replayed.
                val dataManager = eventDataManagerMap[kClass] as? MultipleDataManager
                if (dataManager != null) {
                    // Gives one Output per parameter that has non-empty latest data; for example,
                    // three params where only one has cached data give a single cached event.
                    val cacheEvent = params.mapNotNull {
                        val data =
                            dataManager.getLatestData(realTimeDataType, it)
                        if (data.isNotEmpty()) {
                            ChannelEvent.Message.Output(realTimeDataType, data)
                        } else {
                            null
                        }
                    }.toTypedArray()

                    //emit cached latest data before the live events
                    return@mapIndexed if (cacheEvent.isNotEmpty())
                        // startWithArray replays the cached events to each subscriber before any
                        // live event from the shared handler stream.
                        getHandlerEvent(kClass, configuration, params)
                            .startWithArray(*cacheEvent)
                    else getHandlerEvent(kClass, configuration, params)
                } else getHandlerEvent(kClass, configuration, params)
            } else Flowable.empty()
        }
    }

    /**
     * Returns the caller's view of the one shared stream for this data type, subscribing any of
     * the caller's parameters that are not yet subscribed.
     */
    private fun getHandlerEvent(
        kClass: KClass<out Any>,
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<IHistoryParam>
    ): Flowable<ChannelEvent> {
        // Set only inside getOrPut's default, so it tells whether this call built the shared
        // stream; an existing stream needs only the new parameters subscribed.
        var firstGet = false
        val realTimeDataType = configuration.dataType
        //get Channel Handler cache
        val handlerEvent = handlerEventMap.getOrPut(realTimeDataType
        ) {
            firstGet = true
            // Keeps events that belong to this configuration, and lets every Message.Base event
            // through whatever its type.
            channelEvent.filter {
                it.belongsTo(configuration) || it is ChannelEvent.Message.Base
            }.doOnSubscribe {
                // Each subscription gets a fresh Ref.BooleanRef.
                HandlerEventSubscribeConsumer<Any>(this, Ref.BooleanRef(), configuration, kClass, params).accept(it)
                // Runs once per shared stream, on its first subscriber, because share() subscribes
                // upstream only once; the subscribe goes out once the status stream listens.
                doAfterHasSubscribers(channelEventProcessor, historyEventProcessor, webSocketProvider.processor) {
                    // onSubscribe receives only the first caller's params; parameters from later
                    // callers go through subscribeOtherParam.
                    onSubscribe(
                        realTimeDataType = realTimeDataType,
                        params = params,
                        subscribeChannel = configuration.subscribeChannel
                    )
                }
            }.doOnCancel {
                // The entry is removed first, so a later getHandlerEvent builds a new stream and
                // counts as the first get again. share() cancels upstream only when the last
                // subscriber leaves, so this handler runs once per shared stream.
                handlerEventMap.remove(realTimeDataType)
                // When connected, unsubscribe sends an unsubscribe for each accepted parameter and
                // drops the record; otherwise only the record is dropped and nothing is sent to
                // the provider.
                if (webSocketProvider.state.isConnected()) {
                    unsubscribe(realTimeDataType)
                } else subscriptionMap.remove(realTimeDataType)
                logUnsubscribe(realTimeDataType)
            }.share()
        }
        // The stream already existed, so only this caller's parameters still need a subscribe,
        // sent after the processors have subscribers.
        if (!firstGet) {
            doAfterHasSubscribers(
                channelEventProcessor,
                historyEventProcessor,
                webSocketProvider.processor
            ) { subscribeOtherParam(configuration, params) }
        }

        //重複判斷以韌體帶後端定義的typeId、參數為主
        val newParams: Set<String> = params.map {
            // Matching uses each parameter's WebSocket form.
            it.getParam(Api.WebSocket)
        }.toSet()

        // Every caller shares one upstream but sees only events that belong to its own parameters;
        // for example, callers with params {x} and {y} on the same type each receive only their
        // own events.
        return handlerEvent.map { event ->
            val belong = event.belongsTo(configuration, newParams)
            belong to event
        }.filter { it.first }.map { (_, event) -> event }
    }

    /**
     * For each parameter whose WebSocket form matches no accepted entry, calls subscribe and pairs
     * its result with the parameter; parameters that already match an accepted entry are skipped.
     */
    private fun subscribeOtherParam(
        configuration: SubscriptionConfiguration.RealTime,
        params: Array<IHistoryParam>
    ) {
        // A null record means nothing is known for this type, so the empty list below makes every
        // parameter count as new.
        val data = subscriptionMap[configuration.dataType]

        val currentSubscribe: List<Pair<Boolean, IHistoryParam>> = data?.subscribeParamWithResult
            ?: emptyList()
        val newParams = params.mapNotNull {
            val curConnectParam = it.getParam(Api.WebSocket)
            val contain = currentSubscribe.any {
                it.first && curConnectParam == it.second.getParam(
                    Api.WebSocket
                )
            }
            if (!contain) {
                webSocketProvider.subscribe(
                    configuration.subscribeChannel,
                    curConnectParam
                ) to it
            } else {
                null
            }
        }
        // New pairs come first, and distinctBy keeps the first occurrence of each key, so a new
        // unaccepted entry replaces an older unaccepted entry for the same parameter. Accepted
        // entries are keyed differently and are kept separately.
        val newData = data?.copy(
            subscribeParamWithResult = (newParams.asSequence() + currentSubscribe).distinctBy {
                if (it.first)
                    "${it.first}$it"
                else {
                    it.second.getParam(
                        Api.WebSocket
                    )
                }
            }.toList()
        )
            ?: SubscribeChannel(
                base = configuration.subscribeChannel,
                subscribeParamWithResult = newParams
            )
        // The merged record replaces the one stored under this data type.
        subscriptionMap[configuration.dataType] = newData
    }

    /**
     * One shared stream per data type. WebSocket messages are converted with toChannelEvent on the
     * computation scheduler, only RawData for this configuration is kept, and bufferStream then
     * passes on only what the class's data manager accepts.
     */
    internal fun getRealTimeChannelEvent(
        klass: KClass<*>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        val realTimeDataType = configuration.dataType
        // Kotlin's getOrPut on a ConcurrentMap can run the builder more than once under
        // contention, but only one stream is stored and returned.
        return realTimeChannelEventMap.getOrPut(realTimeDataType) {
            webSocketEvent.observeOn(Schedulers.computation())
                .filter { it is WebSocketEvent.Message }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(
                        realTimeDataType,
                        jsonParser
                    )
                }
                .channelDebugLog("realTime") { true }
                .filter { it is ChannelEvent.Message.RealTime.RawData }
                .cast(ChannelEvent.Message.RealTime.RawData::class.java)
                .filter {
                    it.belongsTo(configuration)
                }.let {
                    it.bufferStream(
                        klass = klass,
                        configuration = configuration
                    )
                }.share()
        }
    }

    /**
     * One shared stream per data type of converted messages for this configuration. doOnNext
     * records subscription results and starts history loading, and only Subscription events reach
     * subscribers.
     */
    internal fun getStatusChannelEvent(
        klass: KClass<out Any>, params: Array<IHistoryParam>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent> {
        val realTimeDataType = configuration.dataType
        return statusChannelEventMap.getOrPut(realTimeDataType) {
            webSocketEvent.observeOn(Schedulers.computation())
                .filter { it is WebSocketEvent.Message }
                .cast(WebSocketEvent.Message::class.java)
                .map {
                    it.toChannelEvent(
                        configuration.dataType,
                        jsonParser
                    )
                }
                .filter {
                    it.belongsTo(configuration)
                }.channelDebugLog("status") { true }
                .doOnSubscribe {
                    //Subscribe Channel
                }.doOnCancel {
                    // Runs when the last subscriber cancels: sends an unsubscribe for each
                    // accepted parameter, then clears every per-type map and the class's data
                    // manager, so the next request starts from scratch.
                    subscriptionMap[configuration.dataType]?.subscribeParamWithResult?.forEach {
                        if (it.first)
                            webSocketProvider.unsubscribe(
                                configuration.subscribeChannel, it.second.getParam(
                                    Api.WebSocket
                                )
                            )
                    }
                    subscriptionMap.remove(configuration.dataType)
                    statusChannelEventMap.remove(configuration.dataType)
                    realTimeChannelEventMap.remove(configuration.dataType)
                    historyEventMap.remove(configuration.dataType)
                    eventDataManagerMap.remove(klass)
                }
                .doOnNext {
                    //check Subscribe State
                    if (it is ChannelEvent.Subscription.Subscribe.Success) {
                        // A blank value is ignored: no manager is created, no history is fetched
                        // and nothing is recorded.
                        if (it.value.isNotBlank()) {
                            // Creates the manager only if the class has none yet; an existing
                            // manager and its data are kept.
                            createEventDataManager(klass, configuration)
                            // The value holds comma-separated ids; for example, "a,b" gives ids a
                            // and b, and each is fetched and recorded as accepted.
                            val newParams = it.value.split(',')
                                .toTypedArray()
                            fetchHistory(configuration, newParams)
                            val currentSubscribeChannelInfo = subscriptionMap[realTimeDataType]
                            val currentSubscribe: List<Pair<Boolean, IHistoryParam>> =
                                currentSubscribeChannelInfo?.subscribeParamWithResult
                                    ?: emptyList()
                            // The newly accepted pairs go ahead of the existing ones, so
                            // distinctBy keeps them over older entries with the same key.
                            val newData = currentSubscribeChannelInfo?.copy(
                                subscribeParamWithResult = (newParams.map {
                                    true to HistoryParamSimpleImpl(
                                        it
                                    )
                                }.asSequence() + currentSubscribe).distinctBy {
                                    if (it.first)
                                        "${it.first}$it"
                                    else it.second.getParam(
                                        Api.WebSocket
                                    )
                                }.toList()
                            )
                                ?: SubscribeChannel(
                                    base = configuration.subscribeChannel,
                                    subscribeParamWithResult = newParams.map {
                                        true to HistoryParamSimpleImpl(
                                            it
                                        )
                                    }
                                )
                            subscriptionMap[realTimeDataType] = newData
                        }
                    } else if (it is ChannelEvent.Subscription.Subscribe.Failed) {
                        // A Failed reply records the listed ids as not accepted, using the same
                        // merge, and fetches nothing.
                        val newParams = it.value.split(",")

                        val currentSubscribeChannelInfo =
                            subscriptionMap[realTimeDataType]
                        val currentSubscribe: List<Pair<Boolean, IHistoryParam>> =
                            currentSubscribeChannelInfo?.subscribeParamWithResult
                                ?: emptyList()
                        val newData = currentSubscribeChannelInfo?.copy(
                            subscribeParamWithResult = (newParams.map { false to HistoryParamSimpleImpl(
                                it
                            ) }.asSequence() + currentSubscribe).distinctBy {
                                if (it.first)
                                    "${it.first}$it"
                                else it.second.getParam(
                                    Api.WebSocket
                                )
                            }.toList()
                        )
                            ?: SubscribeChannel(
                                base = configuration.subscribeChannel,
                                subscribeParamWithResult = newParams.map {
                                    false to HistoryParamSimpleImpl(
                                        it
                                    )
                                }
                            )
                        subscriptionMap[realTimeDataType] = newData
                    }
                }.filter { it is ChannelEvent.Subscription }
                .share()
        }
    }

    /**
     * Sends subscribe requests for the given parameters, or only records them when the socket is
     * not connected, and stores each parameter together with its subscribe result.
     */
    internal fun onSubscribe(
        realTimeDataType: String,
        params: Array<IHistoryParam>,
        subscribeChannel: ISubscribeChannel
    ) {
        logOnSubscribe(realTimeDataType)
        if (webSocketProvider.state.isConnected()) {
            val cacheSubscriptionChannelInfo = subscriptionMap[realTimeDataType]
            //首次
            if (cacheSubscriptionChannelInfo == null) {
                // First subscription for this type: every parameter is sent, and its subscribe
                // result is stored as its flag.
                subscriptionMap[realTimeDataType] = SubscribeChannel(
                    base = subscribeChannel,
                    subscribeParamWithResult = params.map {
                        webSocketProvider.subscribe(
                            subscribeChannel,
                            it.getParam(
                                Api.WebSocket
                            )
                        ) to it
                    }
                )
            } else {
                // Existing pairs come first and the new params follow, marked as not yet asked.
                // Deduplication keys on state plus WebSocket form. Every entry still marked false
                // is then sent again, including ones that failed before. For example, a record of
                // [(false,b)] with params [b,c] keeps b once, adds c, and subscribes both.
                val currentSubscription = cacheSubscriptionChannelInfo.subscribeParamWithResult
                    .asSequence()

                //尚未詢問過
                val newSubscription =
                    params.map { false to it }.let {
                        currentSubscription.plus(it)
                            .distinctBy {
                                //過濾重複指定條件，優先選第一個條件成立的元素
                                if (!it.first)
                                    "${false}${
                                        it.second.getParam(
                                            Api.WebSocket
                                        )
                                    }"
                                else "${it.first}${
                                    it.second.getParam(
                                        Api.WebSocket
                                    )
                                }"
                            }.map {

                                //尚未詢問過
                                if (!it.first) {
                                    webSocketProvider.subscribe(
                                        subscribeChannel,
                                        it.second.getParam(
                                            Api.WebSocket
                                        )
                                    ) to it.second
                                } else it.first to it.second
                            }
                    }.toList()
                // Replaces the record with the re-sent list.
                subscriptionMap[realTimeDataType] = SubscribeChannel(
                    base = subscribeChannel,
                    subscribeParamWithResult = newSubscription
                )
            }
        } else {
            // Disconnected: the params are prepended as unasked and deduplicated, and nothing is
            // sent; with no record, a new SubscribeChannel is built from params.
            val cacheSubscriptionChannelInfo = subscriptionMap[realTimeDataType]
            subscriptionMap[realTimeDataType] =
                cacheSubscriptionChannelInfo?.copy(
                    subscribeParamWithResult = (params.map { false to it }.asSequence() + cacheSubscriptionChannelInfo.subscribeParamWithResult)
                        .distinctBy {
                            //過濾重複指定條件，優先選第一個條件成立的元素
                            if (!it.first)
                                "${false}${
                                    it.second.getParam(
                                        Api.WebSocket
                                    )
                                }"
                            else "${it.first}${
                                it.second.getParam(
                                    Api.WebSocket
                                )
                            }"
                        }
                        .toList()
                )
                    ?: SubscribeChannel(
                        subscribeChannel,
                        params
                    )
        }
    }

    /**
     * One shared, filtered view of historyEvent per data type; the status stream's cancel handler
     * removes it from historyEventMap.
     */
    internal fun getHistoryChannelEvent(
        configuration: SubscriptionConfiguration
    ): Flowable<ChannelEvent> {
        val dataType = configuration.dataType
        return historyEventMap.getOrPut(dataType) {
            historyEvent.filter { it.belongsTo(configuration) }
                .channelDebugLog("HistoryDebug") { true }
                .share()
        }
    }

    /**
     * For each raw event, asks the class's current data manager whether it is latest data. A null
     * answer or a missing manager yields (false, Base), which is dropped, so only events the
     * manager accepts pass, in the form it returns. The manager is looked up per event, so one
     * created later by a Success reply is used from then on.
     */
    private fun Flowable<ChannelEvent.Message.RealTime.RawData>.bufferStream(
        klass: KClass<out Any>,
        configuration: SubscriptionConfiguration.RealTime
    ): Flowable<ChannelEvent.Message> {
        return map {
            val defaultEvent: ChannelEvent.Message =
                ChannelEvent.Message.Base(configuration.dataType)
            val defaultValue = false to defaultEvent
            val eventDataManager =
                eventDataManagerMap[klass]
            if (eventDataManager != null) {
                eventDataManager.isLatestData(it) ?: defaultValue
            } else defaultValue
        }.filter {
            it.first
        }.map {
            it.second
        }
    }

    /**
     * Installs the factory's manager for klass, or NonCacheMultipleDataManager when there is no
     * factory or it returns null; an existing manager is never replaced.
     */
    private fun createEventDataManager(
        klass: KClass<*>,
        configuration: SubscriptionConfiguration
    ) {
        val currentEventDataManager =
            eventDataManagerMap[klass]
        if (currentEventDataManager == null) {
            eventDataManagerMap[klass] = managerFactoryMap[klass]?.getManager(
                klass,
                configuration
            ) ?: NonCacheMultipleDataManager()
        }
    }

    /**
     * Only SIGNAL recovery with a RealTime configuration loads history; every other case does
     * nothing.
     */
    internal fun fetchHistory(
        configuration: SubscriptionConfiguration, params: Array<String>
    ) {
        when (configuration.recoverType) {
            Information.Recover.SIGNAL -> {
                if (configuration is SubscriptionConfiguration.RealTime) {
                    fetchHistorySignal(
                        configuration = configuration,
                        params = params
                    )
                }
            }

            else -> {

            }
        }
    }

    /**
     * Builds the cache key as the subscribe channel's simple class name followed by the ids joined
     * with "_"; for example, a class named Foo with ids ["1","2"] gives "Foo1_2". A null
     * simpleName becomes the text "null".
     */
    internal fun getSuffix(
        configuration: SubscriptionConfiguration.RealTime, params: Array<String>
    ): String {
        return configuration.subscribeChannel::class.simpleName + params.joinToString("_")
    }

    /**
     * Returns at once and does its work in a coroutine on ioScope. CacheStrategy.Non always goes
     * remote. Otherwise checkCacheStrategy, given the suffix key and the current time, decides:
     * false loads from remote and true loads from local.
     */
    private fun fetchHistorySignal(
        configuration: SubscriptionConfiguration.RealTime, params: Array<String>
    ) {
        ioScope.launch {
            val cacheStrategy = configuration.cacheStrategy
            if (cacheStrategy == CacheStrategy.Non) {
                fetchFromRemoteSignal(
                    configuration = configuration,
                    params = params
                )
            } else {
                val now = CalendarUtil.getTaiwanTime()
                //若不存在快取優先從遠端更新
                if (!checkCacheStrategy(
                        getSuffix(
                            configuration = configuration,
                            params = params
                        ), configuration, now
                    )
                ) {
                    fetchFromRemoteSignal(
                        configuration = configuration,
                        params = params
                    )
                } else {
                    fetchFromLocalSignal(
                        configuration = configuration,
                        nowTime = now,
                        params = params
                    )
                }
            }
        }
    }

    /**
     * The inner call takes a handler argument, so it resolves to a different function, not back to
     * this one; this wrapper only switches to ioDispatcher.
     */
    private suspend fun fetchFromRemoteSignal(
        configuration: SubscriptionConfiguration.RealTime, params: Array<String>
    ) {
        withContext(ioDispatcher) {
            fetchFromRemoteSignal(
                handler = this@SignalSubscriptionHandler,
                ids = params,
                configuration = configuration
            )
        }
    }

    /**
     * Like the remote wrapper: runs the handler-taking fetchFromLocalSignal on ioDispatcher,
     * passing the time used for the cache check.
     */
    private suspend fun fetchFromLocalSignal(
        configuration: SubscriptionConfiguration.RealTime,
        nowTime: Calendar,
        params: Array<String>
    ) {
        withContext(ioDispatcher) {
            fetchFromLocalSignal(
                handler = this@SignalSubscriptionHandler,
                ids = params,
                configuration = configuration,
                nowTime = nowTime
            )
        }
    }
    //</editor-fold>

    /**
     * Sends an unsubscribe for each parameter the server accepted, and drops the type's record.
     */
    private fun unsubscribe(dataType: String) {
        // remove returns the dropped record, so nothing is sent when none existed; only entries
        // flagged true are unsubscribed.
        subscriptionMap.remove(dataType)?.let { channel ->
            channel.subscribeParamWithResult.forEach { (isSuccess, param) ->
                if (isSuccess) webSocketProvider.unsubscribe(channel.base, param.getParam(Api.WebSocket))
            }
        }
    }

    private fun logUnsubscribe(typeName: String) {
        // Logs only when DEBUG is set.
        if (DEBUG) Log.d(DATA_FLOW, "onUnsubscribe-typeName: $typeName")
    }

    /**
     * Data of type "ILiquidationSignal" keeps its manager's data; for every other type,
     * onDataClear is called on the class's manager, if one exists.
     */
    final override fun refreshAdditionData(kClass: KClass<out Any>, configuration: SubscriptionConfiguration) {
        when (configuration.dataType) {
            "ILiquidationSignal" -> {
                //no clear data
            }

            else -> {
                eventDataManagerMap[kClass]?.onDataClear()
            }
        }
    }
}
