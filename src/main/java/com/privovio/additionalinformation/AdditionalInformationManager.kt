/*
 * Wires one WebSocket connection, an HTTP web implementation and a shared Room cache into a
 * manager whose concrete subclass supplies the lookup tables that route socket events to
 * subscription handlers. The Builder collects optional network, threading and converter settings,
 * fills in defaults, adds an Authorization header built from the api parameters, creates the
 * generated subclass and calls init. Init stores every setting and starts one long-lived
 * subscription to socket events. Subscribe and unsubscribe messages, close events and output
 * messages from getChannelEvent all flow through the same maps: typeName to source classes, source
 * class to needed classes, needed class to key, and key to handler. Release and finalize tear down
 * that subscription and the socket provider.
 */
package com.privovio.additionalinformation

import android.content.Context
import androidx.room.Room
import com.privovio.additionalinformation.ext.toChannelEvent
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.datamanager.DefaultMultipleDataManagerFactory
import com.privovio.additionalinformation.model.datamanager.DoNothingReferenceConverter
import com.privovio.additionalinformation.model.datamanager.MultipleDataManager
import com.privovio.additionalinformation.model.datamanager.ReferenceConverter
import com.privovio.additionalinformation.model.json.GsonParser
import com.privovio.additionalinformation.model.json.JsonParser
import com.privovio.additionalinformation.model.local.CacheDatabase
import com.privovio.additionalinformation.model.local.migrate.CacheMigrate1To2
import com.privovio.additionalinformation.model.local.migrate.CacheMigrate2To3
import com.privovio.additionalinformation.model.remote.IHistoryParam
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.remote.UpdateParam
import com.privovio.additionalinformation.model.remote.WebSocketEvent
import com.privovio.additionalinformation.model.remote.WebSocketProviderImpl
import com.privovio.additionalinformation.model.remote.WebSocketProviderImpl.WebSocketListener
import com.privovio.additionalinformation.model.subscription.ReferenceReceiver
import com.privovio.additionalinformation.model.subscription.SubscriptionConfiguration
import com.privovio.additionalinformation.model.subscription.SubscriptionHandlerBase
import com.privovio.additionalinformation.model.subscription.UpdateChannelBase
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CalendarUtil
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitService
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWebImpl
import com.privovio.backend2.base.model.request.MemberApiParam
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.schedulers.Schedulers
import java.net.URL
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import okhttp3.ConnectionSpec
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 操作SDK的manager extend此抽象類別，透過build class操作method
 */
abstract class AdditionalInformationManager {

    //撈取json資料用的工具
    @Volatile
    protected lateinit var jsonParser: JsonParser

    //撈取http資料用的工具
    @Volatile
    protected lateinit var webImpl: AdditionalInformationRevisitWeb

    //socket通道串接
    @Volatile
    protected lateinit var webSocketProvider: IWebSocketProvider

    //儲存websocket的資料及reponse資料
    @Volatile
    protected lateinit var database: CacheDatabase

    //websocket & http api使用的token
    @Volatile
    protected lateinit var apiParam: MemberApiParam

    //儲存這次設定的DataManagerFactory kClass對應相關的Factory
    @Volatile
    protected lateinit var multiDataManagerFactoryMap: Map<KClass<*>, MultipleDataManager.Factory>
    //儲存這次設定的ReferenceConverter Support對應相關的ReferenceConverter
    @Volatile
    protected lateinit var referenceConverterMap: Map<ReferenceConverter.Support, ReferenceConverter>

    //提供IO coroutine dispatcher
    @Volatile
    protected lateinit var ioDispatcher: CoroutineDispatcher

    //提供計算類別的coroutine dispatcher
    @Volatile
    protected lateinit var operatorDispatcher: CoroutineDispatcher

    //用來管理訂閱事件
    protected val disposable = CompositeDisposable()

    /**
     * 儲存所有 kClass 對應的訂閱資料管理物件
     */
    protected abstract val eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>

    /**
     * 代表kClass需要對應訂閱handler取得管道的key值
     */
    protected abstract val kClassToKeyPairMap: Map<KClass<*>, Pair<Information.Recover, Information.DealWith>>

    /**
     * 代表kClass需要對應等哪些kClass觸發時會使用這個kClass找到key再找到Handler觸發例如subscribe、unsubscribe、updateChannel
     */
    protected abstract val kClassToNeedKClassesMap: Map<KClass<*>, List<KClass<*>>>

    /**
     * 代表typeName需要對應等哪些kClass處理
     */
    protected abstract val typeNameToKClassesMap: Map<String, List<KClass<*>>>

    /**
     * 代表kClass需要對應哪些kClass來取得WsRef和Ids
     */
    protected abstract val kClassToReferencesMap: Map<KClass<*>, List<KClass<*>>>

    /**
     * 代表key對應的處理handler
     */
    protected abstract val subscriptionHandlerMap: Map<Pair<Information.Recover, Information.DealWith>, SubscriptionHandlerBase>

    /**
     * 代表kClass需要對應的訂閱參數
     */
    protected abstract val kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>

    /**
     * 是否有執行 [init] 進行設定
     */
    @Volatile
    private var hasConfig = false

    /**
     * 設定SDK所需相關物件與參數
     * @param configuration 需要設定的參數物件，設定網路 & 資料庫等等
     */
    fun init(configuration: ManagerConfiguration) {
        // The provider gets the configured computationScheduler, while the manager's own event
        // subscription below observes on Schedulers.computation() directly.
        val param = WebSocketProviderImpl.Param(
                configuration.webSocketFactory,
                configuration.request,
                configuration.jsonParser,
                configuration.providerListener,
                configuration.operatorDispatcher,
                configuration.computationScheduler
        )
        // The provider must exist before subscribeSubscriptionFlow, which reads its
        // subscriptionEvent stream.
        webSocketProvider = WebSocketProviderImpl(
                param
        )
        this.apiParam = configuration.apiParam
        this.webImpl = configuration.webImpl
        this.jsonParser = configuration.jsonParser
        this.database = configuration.dataBase
        // Either generator throws IllegalArgumentException on a duplicate registration, leaving
        // init unfinished and hasConfig false.
        this.multiDataManagerFactoryMap = generateMultipleFactoryMap(configuration)
        this.referenceConverterMap = generateReferenceConverterMap(configuration)
        this.operatorDispatcher = configuration.operatorDispatcher
        this.ioDispatcher = configuration.ioDispatcher
        // Runs after jsonParser is assigned, because message handling converts each socket message
        // with it.
        subscribeSubscriptionFlow()
        // Set only after every earlier step succeeded, so finalize skips teardown for a manager
        // whose init never completed or threw.
        hasConfig = true
    }

    /**
     * 產生DataManager Factory 對應表，檢查是否設定正確
     */
    private fun generateMultipleFactoryMap(configuration: ManagerConfiguration): Map<KClass<*>, MultipleDataManager.Factory> {
        // The Builder's list always starts with a DefaultMultipleDataManagerFactory, so a custom
        // factory that supports a class the default one also supports makes this method throw.
        val factoryList = configuration.multipleDataManagerFactoryList
        // Expands each factory into one pair per supported class, e.g. a factory supporting A and
        // B gives (A, f) and (B, f).
        val pairs = factoryList.map { factory -> factory.supportKClass().map { it to factory } }
                .flatten()
        // groupBy keeps first-seen order, and every group it produces has at least one element.
        val map = pairs.groupBy {
            it.first
        }
        // Each group must hold exactly one factory; the single pair is returned as is and becomes
        // one map entry.
        val factoryPairs = map.map { (kClass, list) ->
            if (list.count() > 1) {
                // Thrown at init time, so a misconfigured Builder fails in build() rather than
                // when data arrives.
                throw IllegalArgumentException(
                        generateManagerFactorySettingErrorMsg(
                                kClass,
                                list
                        )
                )
            }
            if (list.isEmpty()) {
                kClass to DefaultMultipleDataManagerFactory()
            } else {
                list.first()
            }
        }
        // Keyed by KClass, so later lookups need the exact class listed by the factory's
        // supportKClass.
        return factoryPairs.toMap()
    }

    /**
     * 產生ReferenceConverter 對應表，檢查是否設定正確
     */
    private fun generateReferenceConverterMap(configuration: ManagerConfiguration): Map<ReferenceConverter.Support, ReferenceConverter> {
        // Builder starts this list empty, so with no converters added the resulting map is empty.
        val converter = configuration.referenceConverterList
        // Grouped by the converter's support value; two converters declaring the same support are
        // rejected below.
        val pairs = converter.map { it.support to it }
        val map = pairs.groupBy {
            it.first
        }
        // Same rule as the factory map: one converter per support, otherwise
        // IllegalArgumentException.
        val converterPairs = map.map { (support, list) ->
            if (list.count() > 1) {
                throw IllegalArgumentException(
                        generateReferenceConverterSettingErrorMsg(
                                support,
                                list
                        )
                )
            }
            if (list.isEmpty()) {
                support to DoNothingReferenceConverter()
            } else {
                list.first()
            }
        }
        return converterPairs.toMap()
    }

    /**
     * 產生DataManager Factory 設定error訊息
     */
    private fun generateManagerFactorySettingErrorMsg(
            kClass: KClass<*>,
            factoryListPair: List<Pair<KClass<*>, MultipleDataManager.Factory>>
    ): String {
        val stringBuilder = StringBuilder()
        // Example: with class Quote claimed by FactoryA and FactoryB the message reads
        // "Error:class Quote has more than one manager factory, FactoryA, FactoryB."
        stringBuilder.append("Error:class ${kClass.simpleName} has more than one manager factory, ")
        // Names every conflicting factory by its runtime simple class name, which is null for
        // anonymous classes and then prints as "null".
        val className = factoryListPair.map { (_, factory) ->
            factory::class.simpleName
        }.joinToString(", ")
        stringBuilder.append("$className.")
        return stringBuilder.toString()
    }

    /**
     * 產生ReferenceConverter 設定error訊息
     */
    private fun generateReferenceConverterSettingErrorMsg(
            support: ReferenceConverter.Support,
            converterListPair: List<Pair<ReferenceConverter.Support, ReferenceConverter>>
    ): String {
        val stringBuilder = StringBuilder()
        // The support value is printed through its toString, not a class name.
        stringBuilder.append("Error:class $support has more than one referenceConverter, ")
        val className = converterListPair.map { (_, converter) ->
            converter::class.simpleName
        }.joinToString(", ")
        stringBuilder.append("$className.")
        return stringBuilder.toString()
    }

    /**
     * 訂閱 SubscriptionFlow 事件，建立的訂閱要一直訂閱，不論取消再訂閱
     */
    private fun subscribeSubscriptionFlow() {
        // Only this one subscription reacts to subscribe, unsubscribe and close events; it lives
        // until release or finalize clears the composite.
        val webSocketEventFlowable = webSocketProvider.subscriptionEvent
        // Moves event handling off the socket's thread so handler callbacks run on the computation
        // pool.
        val observeOnComputationFlowable = webSocketEventFlowable.observeOn(Schedulers.computation())
        // Exceptions thrown inside onNext would end an RxJava subscription with onError, so the
        // try/catch around each event keeps this stream alive after a failing event.
        val disposable = observeOnComputationFlowable.subscribe({ webSocketEvent ->
                    try {
                    when (webSocketEvent) {
                        is WebSocketEvent.Open -> {
                        }
                        is WebSocketEvent.Message -> {
                            // Converts the raw message with the shared parser, tagging it with
                            // MAIN_SUBSCRIBER_NAME.
                            val channelEvent = webSocketEvent.toChannelEvent(MAIN_SUBSCRIBER_NAME, jsonParser)
                            // Returns from the lambda for this event only; non-subscription
                            // messages are ignored here and reach handlers through their own
                            // channels.
                            if (channelEvent !is ChannelEvent.Subscription) return@subscribe
                            // A dataType with no mapping, or an empty list, means no handler is
                            // told about this subscription change.
                            val kClasses = typeNameToKClassesMap[channelEvent.dataType]
                            if (!kClasses.isNullOrEmpty()) {
                                // Both branches call dealWithSourceTransfer, but the smart cast
                                // picks the Subscribe or Unsubscribe overload, which call
                                // different handler callbacks.
                                if (channelEvent is ChannelEvent.Subscription.Subscribe) {
                                    dealWithSourceTransfer(kClasses, channelEvent)
                                } else if (channelEvent is ChannelEvent.Subscription.Unsubscribe) {
                                    dealWithSourceTransfer(kClasses, channelEvent)
                                }
                            }
                        }
                        is WebSocketEvent.Closed.Complete,
                        is WebSocketEvent.Closed.Failure -> {
                            // Both normal and failed closes notify every handler the same way.
                            dealWithCloseEventTransfer()
                        }
                    }
                    } catch (e: Exception) {
                        // Failures are only printed; the event is dropped and handling continues
                        // with the next one.
                        e.printStackTrace()
                    }
                }, { error ->
                    error.printStackTrace()
                }
        )
        // Added to the manager's composite so release, finalize and clear can dispose it.
        disposable.addTo(this.disposable)
    }

    /**
     * 取得訂閱相關資訊，可以指定多個訂閱
     * @param klassPair kClass對應需要訂閱該資料的參數
     * @return [Flowable] 訂閱的資料狀態以及內容
     */
    fun getChannelEvent(vararg klassPair: Pair<KClass<*>, Array<IHistoryParam>>): Flowable<ChannelEvent> {
        // LiquidationSignal is always part of every channel request; when the caller did not ask
        // for it, it is appended with an empty parameter array.
        val newKlassPair = if (klassPair.none { (kClass) -> kClass == LiquidationSignal::class }) {
            klassPair.toList() + (LiquidationSignal::class to arrayOf<IHistoryParam>())
        } else {
            klassPair.toList()
        }
        // Groups requested classes by their handler key; a class with no entry in
        // kClassToKeyPairMap throws before any handler is called.
        val map = newKlassPair.groupBy { (kClass, _) ->
            kClassToKeyPairMap[kClass] ?: throw IllegalStateException(
                    "${kClass.simpleName} was not create support typeMap."
            )
        }
        // One Flowable per distinct key, so classes that share a handler are requested together in
        // a single getChannel call.
        val flowables = map.map { (key, list) ->
            val handler = subscriptionHandlerMap[key]  ?: throw IllegalStateException(
                    "Not create subscriptionHandler."
            )
            // The class and parameter arrays stay index-aligned in the caller's order, e.g.
            // (A,p1),(B,p2) on one key gives [A,B] and [p1,p2].
            val kClasses = list.map { it.first }.toTypedArray()
            val params = list.map { it.second }.toTypedArray()
            // A key with no handler throws IllegalStateException, after earlier groups may already
            // have called getChannel.
            handler.getChannel(kClasses, params)
        }
        // Events from all handlers are interleaved into one stream for the caller.
        val flowable = Flowable.merge(flowables)
        // Output messages on this merged stream are also forwarded to ReferenceReceiver handlers,
        // as a side effect of the caller consuming it.
        return flowable.transferDataToReference()
    }

    /**
     *  對 channel 進行更新，僅能更新類型為 [Information.UpdateChannel] 的訂閱類型
     *  對於類型限制時，預設處理。僅會處理對應的訂閱類型，否則會拋出被攔截的訊息。
     *  @param klassPair kClass對應需要更新的參數
     *  @throws [IllegalStateException]
     */
    fun updateChannelEvent(vararg klassPair: Pair<KClass<*>, Array<UpdateParam>>) {
        // Same grouping as getChannelEvent, but no LiquidationSignal is added, and a class without
        // a key throws before any update.
        val map = klassPair.groupBy { (kClass, _) ->
            kClassToKeyPairMap[kClass] ?: throw IllegalStateException(
                    "${kClass.simpleName} was not create support typeMap."
            )
        }
        // map is used only for its side effects; groups are updated one by one in first-seen
        // order.
        map.map { (key, list) ->
            val handler = subscriptionHandlerMap[key]  as? UpdateChannelBase ?: throw IllegalStateException(
                    "Not create subscriptionHandler which key is $key"
            )
            val kClasses = list.map { it.first }.toTypedArray()
            val params = list.map { it.second }.toTypedArray()
            // If a later key's handler is missing or is not an UpdateChannelBase, the throw
            // happens after earlier groups were already updated.
            handler.updateChannel(kClasses, params)
        }
    }

    /**
     * 產生 [Flowable] 進行篩選收取到的 [ChannelEvent]
     * 若收到 [ChannelEvent.Message.Output] ，則進行輸出，
     */
    private fun Flowable<ChannelEvent>.transferDataToReference(): Flowable<ChannelEvent> {
        // doOnNext runs in each subscription to the returned Flowable, so every subscriber of one
        // getChannelEvent result triggers the forwarding again.
        return doOnNext { event ->
            if (event is ChannelEvent.Message.Output) {
                // dataType selects which source classes produced this output; unknown types are
                // passed through untouched.
                val sourceKClasses = typeNameToKClassesMap[event.dataType]
                if (sourceKClasses.isNullOrEmpty()) return@doOnNext
                // Resolves to the Message.Output overload, which pushes the event's collection to
                // reference receivers.
                dealWithSourceTransfer(sourceKClasses, event)
            }
        }
    }

    /**
     * 依照來源 [sourceKClasses] 找到需要的 kClass，通知對應的 handler 收到 subscribe 事件
     * @param event 代表這次觸發 subscribe 動作的事件
     */
    private fun dealWithSourceTransfer(
            sourceKClasses: List<KClass<*>>,
            event: ChannelEvent.Subscription.Subscribe
    ) {
        // For each source class, every class that declared a need for it gets notified through its
        // own handler.
        sourceKClasses.forEach { sourceKClass ->
            val kClasses = kClassToNeedKClassesMap[sourceKClass] ?: listOf()
            // Needed classes without a handler key are dropped silently instead of throwing.
            val kClassData = kClasses.mapNotNull { kClass ->
                val pair = kClassToKeyPairMap[kClass]
                return@mapNotNull if (pair == null) {
                    null
                } else {
                    pair to kClass
                }
            }
            // The handler gets the needed class and the source class; a handler serving several
            // needed classes is called once for each of them.
            kClassData.forEach { (key, need) ->
                subscriptionHandlerMap[key]?.onReceiveSubscribe(need, sourceKClass, event)
            }
        }
    }

    /**
     * 依照來源 [sourceKClasses] 找到需要的 kClass，通知對應的 handler 收到 unsubscribe 事件
     * @param event 代表這次觸發 unsubscribe 動作的事件
     */
    private fun dealWithSourceTransfer(
            sourceKClasses: List<KClass<*>>,
            event: ChannelEvent.Subscription.Unsubscribe
    ) {
        // Mirrors the Subscribe overload, calling onReceiveUnsubscribe instead.
        sourceKClasses.forEach { sourceKClass ->
            val kClasses = kClassToNeedKClassesMap[sourceKClass] ?: listOf()
            val kClassData = kClasses.mapNotNull { kClass ->
                val pair = kClassToKeyPairMap[kClass]
                return@mapNotNull if (pair == null) {
                    null
                } else {
                    pair to kClass
                }
            }
            // A key with no registered handler is skipped by the safe call.
            kClassData.forEach { (key, need) ->
                subscriptionHandlerMap[key]?.onReceiveUnsubscribe(need, sourceKClass, event)
            }
        }
    }

    /**
     * 接受socket關閉時候的callback
     */
    private fun dealWithCloseEventTransfer() {
        // Copies the values before iterating, so handlers reacting to the close do not iterate the
        // live collection.
        subscriptionHandlerMap.values.toList().forEach { subscriptionHandler ->
            subscriptionHandler.onReceiveClose()
        }
    }

    /**
     * 依照來源 [sourceKClasses] 找到需要的 kClass，將 [event] 的資料提供給對應的 [ReferenceReceiver]
     * @param sourceKClasses 來自哪種 [ChannelEvent]
     * @param event 該 [ChannelEvent] 的內容
     */
    private fun dealWithSourceTransfer(
            sourceKClasses: List<KClass<*>>,
            event: ChannelEvent.Message.Output
    ) {
        // Only handlers that implement ReferenceReceiver take data; other handlers for the same
        // key are skipped.
        sourceKClasses.forEach { sourceKClass ->
            val kClasses = kClassToNeedKClassesMap[sourceKClass] ?: listOf()
            // Keeps only the keys, so two needed classes that share a key deliver the same
            // collection to that handler twice.
            val kClassData = kClasses.mapNotNull { kClass ->
                kClassToKeyPairMap[kClass]
            }
            kClassData.forEach { key ->
                val subscriptionHandler = subscriptionHandlerMap[key] ?: return@forEach
                if (subscriptionHandler is ReferenceReceiver) {
                    subscriptionHandler.onReceiveData(event.collection)
                }
            }
        }
    }

    /**
     * 關閉database，避免被占用記憶體
     */
    fun closeDataBase() {
        // Closes the database shared by every manager in the process, not only this one.
        cacheDataBase?.close()
        // Clearing the singleton makes the next Builder.build() open a fresh database through
        // getDataBase.
        cacheDataBase = null
    }

    /**
     * 清除所有socket訂閱與資料，避免被占用記憶體
     */
    fun release() {
        // Drops only the map's entries; this does not recreate the socket subscription, which
        // needs init again.
        eventDataManagerMap.clear()
        // clear disposes the socket event subscription started in init but leaves the composite
        // usable for later additions.
        disposable.clear()
        // Requires init to have run, because webSocketProvider is lateinit and throws when read
        // before assignment.
        webSocketProvider.release()
    }

    /**
     * GC到此物件時，進行移除避免memory leak
     */
    protected fun finalize() {
        // Guards the lateinit webSocketProvider, which would throw
        // UninitializedPropertyAccessException during finalization.
        if (!hasConfig) return
        eventDataManagerMap.clear()
        disposable.clear()
        webSocketProvider.release()
    }

    /**
     * 用來產生 [AdditionalInformationManager] 的 builder。
     * @param context application context
     * @param managerClass 使用的class代表操作啥群主題
     * @param apiParam 代表用來當作I KEY的物件
     */
    class Builder<out T : AdditionalInformationManager> constructor(
            private val context: Context,
            private val managerClass: Class<T>,
            private val apiParam: MemberApiParam,
    ) {

        /**
         * All nullable settings fall back to defaults in build(); setting none of them yields a
         * fully default manager.
         */
        private var okHttpClient: OkHttpClient? = null
        private var retrofit: Retrofit? = null
        private var webSocketFactory: WebSocket.Factory? = null
        private var request: Request? = null
        private var providerListener: WebSocketListener? = null
        private var webImpl: AdditionalInformationRevisitWeb? = null
        /**
         * Starts with the default factory, so addMultipleDataManagerFactory only adds to it and
         * never replaces it.
         */
        private val multipleDataManagerFactoryList =
                mutableListOf<MultipleDataManager.Factory>(DefaultMultipleDataManagerFactory())
        private val referenceConverterList = mutableListOf<ReferenceConverter>()
        private var ioDispatcher: CoroutineDispatcher = Dispatchers.IO
        private var operatorDispatcher: CoroutineDispatcher = Dispatchers.Default
        private var computationScheduler: Scheduler = Schedulers.computation()
        /**
         * One Gson instance feeds the JSON parser, the Retrofit converter, the web implementation
         * and the Authorization header; serializeNulls means null api fields appear as JSON nulls
         * in that header.
         */
        private val gson: Gson = GsonBuilder()
                .setLenient()
                .serializeNulls()
                .serializeSpecialFloatingPointValues()//允許 NaN、Infinity
                .create()

        /**
         *  設定 [OkHttpClient] 使用通訊設定。
         *  @param client 代表 [OkHttpClient]，內部會透過 [Builder.getDefaultRetrofit]
         *  建構出 [Retrofit] 進而透過 [Retrofit.create] 建構出 [AdditionalInformationRevisitService]
         */
        fun setOkHttpClient(client: OkHttpClient): Builder<T> {
            this.okHttpClient = client
            return this
        }

        /**
         * 設定 [Retrofit] 使用通訊設定，及其相關配置。
         * @param retrofit 代表 [Retrofit]，內部會透過 [Retrofit.create] 建構出 [AdditionalInformationRevisitService]
         */
        fun setRetrofit(retrofit: Retrofit): Builder<T> {
            this.retrofit = retrofit
            return this
        }

        /**
         * 設定使用 [WebSocket] 所使用的工廠，使用 [OkHttpClient] 由 [WebSocket.Factory] 繼承，
         * 代表只要是 [WebSocket.Factory] 就可以使用，如實作 OKhttp3 的實作類別。
         * 透過透過 [WebSocket.Factory.newWebSocket] 建構出 [WebSocket]。
         * @param factory 代表 [WebSocket] 建構出的工廠，內部會透過  [WebSocket.Factory]
         */
        fun setWebSocketFactory(factory: WebSocket.Factory): Builder<T> {
            // Only OkHttpClient factories are checked; any other WebSocket.Factory is accepted as
            // is.
            if(factory is OkHttpClient){
                val connectionSpecs = factory.connectionSpecs
                // Both COMPATIBLE_TLS and CLEARTEXT must be present, so a client missing either
                // spec is rejected with IllegalArgumentException here, before build.
                if(!connectionSpecs.containsAll(listOf(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT))){
                    throw IllegalArgumentException(
                            "The Client must set ConnectionSpec.CLEARTEXT, ConnectionSpec.COMPATIBLE."
                    )
                }
            }
            this.webSocketFactory = factory
            return this
        }

        /**
         * 用來建構出 [Request]，用來傳遞給 [WebSocket.Factory.newWebSocket] 使用。
         * @param url [String] 將 [String] 轉換成 [HttpUrl.toHttpUrl] 再新增到 [Request.url]。
         * 如提供錯誤的[url]，則會拋出 [IllegalArgumentException]
         */
        fun setRequest(url: String): Builder<T> {
            // OkHttp's Request.Builder accepts ws and wss schemes here and throws
            // IllegalArgumentException for strings it cannot parse.
            this.request = Request.Builder().url(url).build()
            return this
        }

        /**
         * 用來建構出 [Request]，用來傳遞給 [WebSocket.Factory.newWebSocket] 使用。
         * @param url [HttpUrl] 新增到 [Request.url]。
         */
        fun setRequest(url: HttpUrl): Builder<T> {
            this.request = Request.Builder().url(url).build()
            return this
        }

        /**
         * 用來建構出 [Request]，用來傳遞給 [WebSocket.Factory.newWebSocket] 使用。
         * @param url [URL] 將 [String] 轉換成 [HttpUrl.toHttpUrl] 再新增到 [Request.url]。
         * 如提供錯誤的[url]，則會拋出 [IllegalArgumentException]
         */
        fun setRequest(url: URL): Builder<T> {
            // Request.Builder.url(URL) converts through HttpUrl and throws
            // IllegalArgumentException when the URL's scheme is not http or https.
            this.request = Request.Builder().url(url).build()
            return this
        }

        /**
         * 設定 websocket 連線使用的 listener。
         * @param providerListener 代表 [WebSocketListener]，未設定時使用預設
         */
        fun setProviderListener(providerListener: WebSocketListener): Builder<T> {
            this.providerListener = providerListener
            return this
        }


        /**
         * 設定 http api 使用的 [AdditionalInformationRevisitWeb]，設定後不使用預設建構。
         * @param webImpl 代表 [AdditionalInformationRevisitWeb]
         */
        fun setWebImpl(webImpl: AdditionalInformationRevisitWeb): Builder<T> {
            this.webImpl = webImpl
            return this
        }

        /**
         * 設定 IO coroutine dispatcher，提供進行 input，output。
         * @see setOperatorDispatcher 設定使用
         * @param dispatcher 代表 [CoroutineDispatcher]
         */
        fun setIoDispatcher(dispatcher: CoroutineDispatcher): Builder<T> {
            this.ioDispatcher = dispatcher
            return this
        }

        /**
         * 設定計算類別使用的 coroutine dispatcher
         */
        fun setOperatorDispatcher(dispatcher: CoroutineDispatcher): Builder<T> {
            this.operatorDispatcher = dispatcher
            return this
        }

        /**
         * 設定 websocket 處理時使用的計算 [Scheduler]，
         * 扮演 Scheduler.computation() 的角色。
         */
        fun setComputationScheduler(scheduler: Scheduler): Builder<T> {
            this.computationScheduler = scheduler
            return this
        }

        /**
         * 設定 [MultipleDataManager] 使用的 [Information] 對應的 Manager Factory。
         * 同一個 [Information]只能設定一個，如重複設定在建構 manager 的時候會拋出 exception。
         * @param factory 代表 [DataManager] 建構出的工廠。
         */
        fun addMultipleDataManagerFactory(vararg factory: MultipleDataManager.Factory): Builder<T> {
            multipleDataManagerFactoryList.addAll(factory)
            return this
        }

        /**
         * 設定如何轉換 [ReferenceConverter] 對應的 Subscription 格式
         */
        fun addReferenceConverter(vararg converter: ReferenceConverter): Builder<T> {
            referenceConverterList.addAll(converter)
            return this
        }

        /**
         * 透過 [MANAGER_IMPL_SUFFIX] 取得 [T] 的產生實作類別，並以目前的設定進行初始化。
         */
        fun build(): T {
            // Uses the caller's request when set, otherwise the default socket URL.
            val newWebSocketRequest = (request ?: getDefaultWebSocketRequest())

            //將 apiParam 透過 gson 建構出 json string。
            val apiParamAsByte = gson.toJson(
                    apiParam
            )
            //將 apiToken 進行重新設定
            val newRequest = newWebSocketRequest.newBuilder().addHeader(
                    "Authorization",
                    apiParamAsByte
            ).build()

            //如使用者沒有進行初始化 webSocket api 時，使用預設。
            val getRetrofit = if (webSocketFactory == null) {
                // Only when no factory was set is this client built and handed to getRealWebImpl;
                // the webSocketFactory argument below calls getDefaultOkHttpClient again, giving a
                // separate instance.
                getDefaultOkHttpClient()
            } else null

            // Every nullable Builder setting is resolved here, so ManagerConfiguration receives
            // only non-null values.
            val configuration = ManagerConfiguration(
                    webSocketFactory = webSocketFactory ?: getDefaultOkHttpClient(),
                    request = newRequest,
                    apiParam = apiParam,
                    providerListener = providerListener ?: WebSocketProviderImpl.WebSocketListener(),
                    webImpl = getRealWebImpl(getRetrofit),
                    jsonParser = GsonParser(gson),
                    dataBase = getDataBase(context),
                    multipleDataManagerFactoryList = multipleDataManagerFactoryList,
                    referenceConverterList = referenceConverterList,
                    ioDispatcher = ioDispatcher,
                    operatorDispatcher = operatorDispatcher,
                    computationScheduler = computationScheduler
            )

            // Looks up the generated implementation of managerClass using MANAGER_IMPL_SUFFIX, and
            // needs no constructor arguments from this Builder.
            val manager: AdditionalInformationManager = AdditionalInformation.getGeneratedImplementation(
                    managerClass,
                    MANAGER_IMPL_SUFFIX
            )
            // init runs before the manager is returned, so callers never see an uninitialized
            // instance; its duplicate-registration errors surface from build().
            manager.init(
                    configuration = configuration
            )
            // The cast is unchecked because the generated instance is typed only as the base
            // class.
            @Suppress(
                    "UNCHECKED_CAST"
            ) return manager as T
        }

        /**
         * 取得要與 [AdditionalInformationRevisitService] 使用，透過優先權判斷，盡量讓使用者的自訂義使用。
         * 如均未提供使用預設，透過 [retrofit] 或 [okHttpClient] 來判斷使用。
         *
         * @param [factoryClient] 未設定 [setWebSocketFactory] 時，預設建構的 [OkHttpClient]
         */
        private fun getRealWebImpl(factoryClient: OkHttpClient?): AdditionalInformationRevisitWeb {
            // Priority order: explicit webImpl, then retrofit, then okHttpClient, then the socket
            // default client, then a freshly built default client.
            var realWebImpl = webImpl
            // A client set with setOkHttpClient is used only for HTTP here; the socket connection
            // uses webSocketFactory or its own default.
            if (webImpl == null) {
                //如有提供 retrofit 則使用 retrofit 取得 service
                realWebImpl = if (retrofit != null) {
                    getDefaultWebImpl(
                            retrofit = retrofit!!
                    )
                }
                //如有提供 okHttpClient 則使用 okHttpClient 取得 service
                else if (okHttpClient != null) {
                    getDefaultWebImpl(
                            client = okHttpClient!!
                    )
                }
                //如沒有設定 webSocketFactory，使用預設建構的 OkHttpClient
                else if (factoryClient != null) {
                    getDefaultWebImpl(
                            client = factoryClient
                    )
                }
                //如沒有直接使用 getDefaultOkHttpClient 進行取得 default again
                else getDefaultWebImpl(
                        client = getDefaultOkHttpClient()
                )
            }
            // Every branch above assigns a value, so the assertion cannot fail.
            return realWebImpl!!
        }

        /**
         * 預設使用 [OkHttpClient]
         */
        private fun getDefaultOkHttpClient() = OkHttpClient.Builder()
                .connectionSpecs(
                        listOf(ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT)
                ).build()

        /**
         * 透過 [OkHttpClient] 與 [DEFAULT_REMOTE_SERVER_URL] 預設使用 [Retrofit]
         */
        private fun getDefaultRetrofit(client: OkHttpClient): Retrofit {
            // The Retrofit base URL is the companion's DEFAULT_REMOTE_SERVER_URL; a custom
            // Retrofit passed to setRetrofit keeps its own base URL and converters.
            val resultData = Retrofit.Builder()
                    .baseUrl(DEFAULT_REMOTE_SERVER_URL)
                    .client(
                            client
                    )
                    .addConverterFactory(
                            GsonConverterFactory.create(gson)
                    )
                    .build()
            return resultData
        }

        /**
         * 預設使用 [Retrofit] 建構的 [AdditionalInformationRevisitService]
         */
        private fun getDefaultWebImpl(retrofit: Retrofit): AdditionalInformationRevisitWeb {
            // Uses the caller's Retrofit as given, with whatever converters it was built with.
            val api = retrofit.create(
                    AdditionalInformationRevisitService::class.java
            )
            return AdditionalInformationRevisitWebImpl(
                    gson = gson,
                    service = api
            )
        }

        /**
         * 透過 [OkHttpClient] 預設使用 [Retrofit] 進行配置，建構出來的 [AdditionalInformationRevisitService]
         */
        private fun getDefaultWebImpl(client: OkHttpClient): AdditionalInformationRevisitWeb {
            // Wraps the given client in a default Retrofit first, so this path always targets
            // DEFAULT_REMOTE_SERVER_URL.
            val api = getDefaultRetrofit(
                    client = client
            ).create(
                    AdditionalInformationRevisitService::class.java
            )
            return AdditionalInformationRevisitWebImpl(
                    gson = gson,
                    service = api
            )
        }

        /**
         * 取得預設 webSocket 連線url
         */
        private fun getDefaultWebSocketRequest(): Request {
            // Used only when no setRequest overload was called before build().
            val request = Request.Builder()
                    .url(
                            DEFAULT_WEB_SOCKET_REQUEST_URL
                    )
                    .build()
            return request
        }

    }

    /**
     * Companion state is shared by all managers and Builders in the process, including the cached
     * database.
     */
    companion object {
        /**
         * build [AdditionalInformationManager] 時預設的網路 request url
         */
        const val DEFAULT_WEB_SOCKET_REQUEST_URL = "wss://www.info-server.example:8091"

        /**
         * build [AdditionalInformationManager] 時預設的網路 server url
         */
        const val DEFAULT_REMOTE_SERVER_URL = "https://www.info-server.example/"

        /**
         * Room database name
         */
        private const val CACHE_DATABASE_NAME = "additional_information_library_cache_db"

        /**
         * Web socket subscriber 的名稱
         */
        private const val MAIN_SUBSCRIBER_NAME = "ManagerSubscriber"

        /**
         * DataBase 使用單例
         */
        @Volatile
        private var cacheDataBase: CacheDatabase? = null

        /**
         * 反射 class 中提供 _Impl 的後綴
         * e.g : SuperClass -> SuperClass_Impl
         */
        private const val MANAGER_IMPL_SUFFIX = "_Impl"

        /**
         * 用來建構出 DataBase 單例
         * @param context 應用程式 context，用來將欄位資訊存至 database 以加速撈取資料
         */
        private fun getDataBase(context: Context): CacheDatabase {
            // Fast path without locking; cacheDataBase is volatile, so a published instance is
            // seen by other threads.
            cacheDataBase?.let {
                return it
            }
            // Double-checked locking on the companion object, so concurrent builds create at most
            // one database.
            synchronized(
                    this
            ) {
                // Re-read inside the lock, since another thread may have created the database
                // after the first check.
                val instance = cacheDataBase
                if (instance == null) {
                    // The context passed on the first build opens the database; later builds reuse
                    // that instance whatever context they pass.
                    val database = Room.databaseBuilder(
                            context,
                            CacheDatabase::class.java,
                            CACHE_DATABASE_NAME
                    ).addMigrations(
                            CacheMigrate1To2(
                                    CalendarUtil.getTaiwanTime().timeInMillis
                            ),
                            CacheMigrate2To3()
                    ).addCallback(
                            CacheDatabase.OpenClearCallback()
                    ).fallbackToDestructiveMigration().build() //如沒有進行 migration 則進行刪除 fallback 功能
                    // Published only after build() returns, so other threads never see a partially
                    // built database.
                    cacheDataBase = database
                    return database
                }
                return instance
            }
        }

    }

}
