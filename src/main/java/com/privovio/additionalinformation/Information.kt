/*
 * Defines the class-level annotation that configures an information type, together with the enums
 * its options take. Only version, marketType and recover are required; every other option has a
 * default. Integer codes map back to MarketType through getType, which falls back to UNKNOWN, and
 * to FlowGroup through getGroup, which returns null when nothing matches. BINARY retention keeps
 * the annotation in class files but out of runtime reflection.
 */
package com.privovio.additionalinformation

import java.util.concurrent.TimeUnit
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

/**
 * @param provider websocket的消息型別provider
 * @param timeUnit 時間單位
 * @param reviseTimeRange 修正時間
 * @param isStreamBuffer 是否開啟流量緩衝
 * @param bufferTimeRange 流量緩衝時間
 *
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class Information(
    val version: Int,
    val provider: ProviderType = ProviderType.REAL_TIME,
    val requestType: String = "",
    val responseType: String = "",
    val referenceTypes: Array<KClass<*>> = [],
    val marketType: MarketType,
    val flowGroup: MarketType.FlowGroup = MarketType.FlowGroup.UNKNOWN,
    val timeUnit: TimeUnit = TimeUnit.MINUTES,
    val reviseTimeRange: Long = DEFAULT_TIME_RANGE,
    val isStreamBuffer: Boolean = true,
    val bufferTimeRange: Long = DEFAULT_BUFFER_TIME_RANGE,
    val keyNamePath: Array<String> = [],
    val ignoreFields: Array<String> = [],
    val cacheStrategy: Strategy = Strategy.NON,
    val dealWith: DealWith = DealWith.ALL,
    val recover: Recover
) {

    enum class ProviderType(val value: String) {
        REAL_TIME("IRealtimeProvider"),
        LATEST_REALTIME("ILatestRealtimeDataProvider"),
        REALTIME_FILTER("IRealtimeProviderFilter")
    }

    enum class Strategy {
        NON, ONE_DAY, ONE_WEEK, ONE_MONTH
    }

    enum class DealWith {
        NON, ALL, TARGET, MULTIPLE
    }

    enum class Recover {
        NON, ALL, TARGET, SIGNAL, HISTORY, MULTIPLE
    }

    /**
     * 資料類型
     */
    enum class MarketType(val type: Int) {
        /**
         * Codes are not contiguous (nothing at 1 or 10 to 20), so lookups scan values() rather
         * than index by code.
         */
        UNKNOWN(type = 0),
        TSE(type = 2),
        OTC(type = 3),
        TMX(type = 4),
        OPT(type = 5),
        EMERGING(type = 6),
        TMXNIGHT(type = 7),
        OPTNIGHT(type = 8),
        UNUSESCOPE(type = 9),
        TSEWARRANT(type = 21),
        OTCWARRENT(type = 31);

        enum class FlowGroup(val type: Int) {
            /**
             * UNKNOWN uses -1, so getGroup(0) finds no match and returns null.
             */
            UNKNOWN(type = -1),
            ONE(type = 1),
            TWO(type = 2),
            THREE(type = 3),
            FOUR(type = 4),
            FIVE(type = 5),
            SIX(type = 6),
            SEVEN(type = 7),
            EIGHT(type = 8),
            NINE(type = 9),
            TEN(type = 10),
            ELEVEN(type = 11),
            TWELVE(type = 12),
            THIRTEEN(type = 13);

            companion object {
                /**
                 * Linear scan returning the first group whose type equals value.
                 */
                fun getGroup(value: Int): FlowGroup? {
                    values().forEach {
                        if (it.type == value) {
                            return@getGroup it
                        }
                    }
                    return null
                }
            }
        }

        companion object {

            /**
             * Callable from Java as a static; for example, 1 or 22 match no entry and come back as
             * UNKNOWN, the same result as an explicit 0.
             */
            @JvmStatic
            fun getType(value: Int): MarketType {
                values().forEach {
                    if (it.type == value) {
                        return@getType it
                    }
                }
                return UNKNOWN
            }
        }
    }

    companion object {
        /**
         * 預設資料緩衝時間
         */
        private const val DEFAULT_BUFFER_TIME_RANGE = 250L

        /**
         * Default for reviseTimeRange, just as the 250 above is the default for bufferTimeRange.
         */
        private const val DEFAULT_TIME_RANGE = 0L
    }
}
