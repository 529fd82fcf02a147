/*
 * Adds local caching on top of SubscriptionHandler, storing rows as AdditionCache entries and an
 * expiry time as a LocalStrategy, both keyed by the data type joined to a suffix with an
 * underscore. checkCacheStrategy reads that expiry back to decide whether the cached rows are
 * still usable. Both save methods run under NonCancellable, so a write that has started finishes
 * even if the caller is cancelled. Reference data reaches the class through onReceiveData. A
 * LiquidationSignal makes every configuration listing it refresh its data through the abstract
 * refreshAdditionData, after which one CleanData event goes out on channelEventProcessor.
 */
package com.privovio.additionalinformation.model.subscription

import android.util.Log
import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import com.privovio.additionalinformation.model.local.AdditionCache
import com.privovio.additionalinformation.model.local.AdditionDao
import com.privovio.additionalinformation.model.local.LocalStrategy
import com.privovio.additionalinformation.model.local.StrategyDao
import com.privovio.additionalinformation.model.remote.IWebSocketProvider
import com.privovio.additionalinformation.model.vo.ChannelEvent
import com.privovio.additionalinformation.model.vo.LiquidationSignal
import com.privovio.additionalinformation.util.CacheTimeCalculator
import com.privovio.backend2.additioninformationrevisit.service.AdditionalInformationRevisitWeb
import com.privovio.backend2.base.model.request.MemberApiParam
import io.reactivex.BackpressureOverflowStrategy
import io.reactivex.Flowable
import io.reactivex.processors.PublishProcessor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * 增加Cache Function的Handler
 */
abstract class CacheHandler(
    webSocketProvider: IWebSocketProvider,
    webImpl: AdditionalInformationRevisitWeb,
    apiParam: MemberApiParam,
    kClassToConfigurationMap: Map<KClass<*>, SubscriptionConfiguration>,
    eventDataManagerMap: MutableMap<KClass<*>, BaseDataManager>,
    protected val strategyDao: StrategyDao,
    internal val additionDao: AdditionDao,
    operatorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : SubscriptionHandler(
    webSocketProvider,
    webImpl,
    apiParam,
    kClassToConfigurationMap,
    eventDataManagerMap,
    operatorDispatcher,
    ioDispatcher
), ReferenceReceiver {

    /**
     * 負責計算各Record的cache時間
     */
    internal val cacheTimeCalculator: CacheTimeCalculator by lazy { createCacheTimeCalculator() }

    /**
     * 會更新個車event時, 才會觸發, 預設已ChannelEvent的型式publish
     */
    protected val referenceEventProcessor = PublishProcessor.create<ChannelEvent>()

    /**
     * 統一從referenceEventProcessor中發送訊息, 因為多個subscriber會訂閱referenceEventProcessor的flowable,
     * 但不想要重複地以execute來更新資料, 須保證共享同一個flowable
     */
    protected val referenceEvent: Flowable<ChannelEvent> by lazy {
        // Each list from buffer(1) holds exactly one element, so map { it[0] } passes every event
        // through unchanged. When the backpressure buffer of Flowable.bufferSize() items is full,
        // the oldest event is dropped and no overflow action runs, because the action is null.
        // share() subscribes to the processor when the first subscriber arrives and unsubscribes
        // when the last one leaves.
        referenceEventProcessor.toSerialized() //將Processor以Serialized的形式為多線程做準備
            .onBackpressureBuffer(
                Flowable.bufferSize().toLong(),
                null,
                BackpressureOverflowStrategy.DROP_OLDEST
            ) // 加上backpressure的設定來保護下流接收到的資料
            .buffer(1) // 以buffer來獲取channel event
            .map { it[0] } // 其實是保證buffer中只有一個ChannelEvent資料
            .share() // 保證訂閱此變數的對象, 其實是來自同一個來源
    }

    /**
     * 保存不同類型的限定event指令的source flow
     */
    protected val referenceEventMap by lazy { ConcurrentHashMap<String, Flowable<ChannelEvent>>() }

    /**
     * Created on first use and shared by every debugLog call of this handler.
     */
    private val simpleDateFormat by lazy {
        createSimpleDateFormat()
    }

    /**
     * 將未過期的Revisit Record儲存.
     */
    internal suspend fun List<List<String>>.saveToAdditionCache(
        suffix: String,
        type: String,
        expiredTime: Long,
        version: Int
    ): List<Long> {
        // The rows are mapped into entities on operatorDispatcher, and only the DAO insert
        // switches to ioDispatcher.
        return withContext(operatorDispatcher + NonCancellable) {
            // An empty input returns an empty list without touching the database.
            if (this@saveToAdditionCache.isEmpty()) return@withContext emptyList()
            val saveType = type.getSaveType(suffix)
            val additionCaches = this@saveToAdditionCache.map { item ->
                AdditionCache(
                    type = saveType,
                    cacheExpiredTime = expiredTime,
                    version = version,
                    value = item
                )
            }.toTypedArray()

            withContext(ioDispatcher) {
                val result = additionDao.insert(*additionCaches)
                if (CACHE_DEBUG) {
                    Log.d(
                        DB_OPERATE_TAG,
                        "insert to additionCache, type: $saveType, cache size: ${this@saveToAdditionCache.size}"
                    )
                }
                result
            }
        }
    }

    /**
     * 將還有效地Cache expired time儲存至本地端
     */
    internal suspend fun Calendar.saveToLocalStrategy(
        suffix: String,
        type: String,
        version: Int
    ) {
        // Each call writes one strategy for the type, suffix and version, carrying the receiver
        // Calendar as its expiry time.
        withContext(ioDispatcher + NonCancellable) {
            val saveType = type.getSaveType(suffix)
            strategyDao.insert(
                localStrategy = LocalStrategy(saveType, this@saveToLocalStrategy, version)
            )
            if (CACHE_DEBUG) Log.d(
                CACHE_STRATEGY_TAG,
                "type: $saveType, expiredTime: ${
                    this@saveToLocalStrategy.debugLog()
                }"
            )
        }
    }

    /**
     * 檢查Cache是否有效用
     * @param suffix 存檔類型的後綴
     * @param configuration Subscription餓設定檔, 有紀錄目前type的資訊
     */
    protected suspend fun checkCacheStrategy(
        suffix: String,
        configuration: SubscriptionConfiguration,
        nowTime: Calendar
    ) = withContext(ioDispatcher) {
        // Uses the same key format as the save methods, so dataType "X" with suffix "A" is looked
        // up as "X_A".
        val type = configuration.dataType.getSaveType(suffix)
        val localStrategy =
            strategyDao.getStrategy(type, configuration.version).firstOrNull()
        // after() is strict, so an expiry equal to nowTime counts as invalid. A missing strategy
        // also gives false. When several strategies match the type and version, only the first one
        // is checked.
        val validateCache = localStrategy?.cacheExpiredTime?.after(nowTime) ?: false
        if (CACHE_DEBUG) {
            Log.d(
                CACHE_STRATEGY_TAG,
                "type: $type, time: ${nowTime.debugLog()}, " +
                        "local: ${localStrategy?.cacheExpiredTime?.run { debugLog() }}, " +
                        "isAvailable: $validateCache"
            )
        }
        validateCache
    }

    protected fun String.getSaveType(suffix: String) = "${this}_${suffix}"

    /**
     * Non-extension entry point that gives callers outside an extension scope the same key.
     */
    internal fun getSaveType(type: String, suffix: String) = type.getSaveType(suffix)

    /**
     * The JVM name is needed because this member and the Calendar extension compile to the same
     * signature, with the receiver becoming the first parameter.
     */
    @JvmName("saveStrategy")
    internal suspend fun saveToLocalStrategy(expiredTime: Calendar, suffix: String, type: String, version: Int) =
        expiredTime.saveToLocalStrategy(suffix, type, version)

    /**
     * Renamed for the same reason as saveStrategy: it would otherwise clash on the JVM with the
     * List extension of the same name.
     */
    @JvmName("saveRows")
    internal suspend fun saveToAdditionCache(
        data: List<List<String>>, suffix: String, type: String, expiredTime: Long, version: Int
    ) = data.saveToAdditionCache(suffix, type, expiredTime, version)

    /**
     * The raw rows of cached entries, in their order.
     */
    internal fun List<AdditionCache>.outputData(): List<List<String>> = map { it.value }

    private fun Calendar.debugLog(): String {
        return simpleDateFormat.format(time) ?: ""
    }

    /**
     * Items that are not a LiquidationSignal are ignored. Each signal is handled separately, so
     * two signals in one batch produce two CleanData events.
     */
    override fun onReceiveData(data: List<ChannelEvent.Message.Base>) {
        data.forEach { base ->
            if (base is LiquidationSignal) {
                dealCleanSign(base)
            }
        }
    }

    /**
     * 收到清盤訊號時, 重新整理對應的資料並通知清除
     */
    private fun dealCleanSign(liquidationSignal: LiquidationSignal) {
        // Signals are compared by equality. A matching configuration whose dataType has no entry
        // in dataTypeToKClassMap is neither refreshed nor listed in the result. If two
        // configurations share a dataType, the pair appears twice and mapOf keeps one of them.
        val cleanTypes = kClassToConfigurationMap.values.toList().mapNotNull { configuration ->
            if (configuration.liquidationSignals.any { it == liquidationSignal }) {
                dataTypeToKClassMap[configuration.dataType]?.let { kClass ->
                    refreshAdditionData(kClass, configuration)
                    configuration.dataType to true
                }
            } else {
                null
            }
        }.toTypedArray()
        // The event is sent after all refreshes have been started, and it is sent even when no
        // configuration matched, in which case it carries an empty map.
        channelEventProcessor.onNext(
            ChannelEvent.Message.RealTime.CleanData(
                liquidationSignalParser.parse(liquidationSignal),
                mapOf(*cleanTypes)
            )
        )
    }

    /**
     * Called once for each configuration that matches a liquidation signal.
     */
    protected abstract fun refreshAdditionData(kClass: KClass<*>, configuration: SubscriptionConfiguration)

    companion object {
        const val CACHE_STRATEGY_TAG = "CacheStrategy"

        const val DB_OPERATE_TAG = "DatabaseDebug"

        // Mutable, so debug logging can be switched on at runtime. It gates every Log.d call in
        // this class.
        internal var CACHE_DEBUG = false
    }
}

/**
 * Used by the lazy cacheTimeCalculator, so each handler builds one calculator on first access.
 */
private fun createCacheTimeCalculator() = CacheTimeCalculator()

/**
 * Formats the times in the cache debug logs.
 */
private fun createSimpleDateFormat() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
