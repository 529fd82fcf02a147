package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.Information
import com.privovio.additionalinformation.model.datamanager.ComparisonProvider
import com.privovio.additionalinformation.model.datamanager.ContinuityDefinition
import com.privovio.additionalinformation.model.datamanager.IDataParser
import com.privovio.additionalinformation.model.datamanager.IGetTarget
import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.remote.ISubscribeChannel
import com.privovio.additionalinformation.model.remote.Recover
import com.privovio.additionalinformation.model.vo.LiquidationSignal

/**
 * 訂閱設定
 * [dataType]：配置對應的資料類型。
 * [parser]：資料解析器。
 * [recoverType]：恢復類型。
 * [cacheStrategy]：快取策略。
 * [version]：配置的版本。
 */
sealed class SubscriptionConfiguration(
    open val dataType: String,
    open val liquidationSignals: List<LiquidationSignal>,
    open val parser: IDataParser,
    open val targetFinder: IGetTarget,
    open val recoverType: Information.Recover,
    open val cacheStrategy: CacheStrategy,
    open val version: Int
) {
    /**
     * 即時資料更新模式
     * [subscribeChannel]：訂閱頻道設定。
     * [bufferSetting]：緩衝區設定。
     */
    data class RealTime(
        override val dataType: String,
        override val liquidationSignals: List<LiquidationSignal>,
        override val parser: IDataParser,
        override val targetFinder: IGetTarget,
        override val recoverType: Information.Recover,
        override val cacheStrategy: CacheStrategy,
        override val version: Int,
        val subscribeChannel: ISubscribeChannel,
        val bufferSetting: BufferSetting,
    ) : SubscriptionConfiguration(
        dataType = dataType,
        liquidationSignals = liquidationSignals,
        parser = parser,
        targetFinder = targetFinder,
        recoverType = recoverType,
        cacheStrategy = cacheStrategy,
        version = version
    )

    /**
     * 額外資訊資料
     * [recover]：恢復邏輯。
     */
    sealed class Additional(
        dataType: String,
        liquidationSignals: List<LiquidationSignal>,
        parser: IDataParser,
        targetFinder: IGetTarget,
        recoverType: Information.Recover,
        cacheStrategy: CacheStrategy,
        version: Int,
        open val recover: Recover
    ) : SubscriptionConfiguration(
        dataType = dataType,
        liquidationSignals = liquidationSignals,
        parser = parser,
        targetFinder = targetFinder,
        recoverType = recoverType,
        cacheStrategy = cacheStrategy,
        version = version
    ) {

        /**
         * 正常訂閱流程
         * [recover]：恢復邏輯。
         */
        data class Normal(
            override val dataType: String,
            override val liquidationSignals: List<LiquidationSignal>,
            override val parser: IDataParser,
            override val targetFinder: IGetTarget,
            override val recoverType: Information.Recover,
            override val cacheStrategy: CacheStrategy,
            override val version: Int,
            override val recover: Recover
        ) : Additional(
            dataType = dataType,
            liquidationSignals = liquidationSignals,
            parser = parser,
            targetFinder = targetFinder,
            recoverType = recoverType,
            cacheStrategy = cacheStrategy,
            version = version,
            recover = recover
        )

        /**
         * 歷史資料訂閱流程
         * [comparisonProvider]：比較策略。
         * [continuityDefinition]：連續性定義。
         * */
        data class History(
            override val dataType: String,
            override val liquidationSignals: List<LiquidationSignal>,
            override val parser: IDataParser,
            override val targetFinder: IGetTarget,
            override val recoverType: Information.Recover,
            override val cacheStrategy: CacheStrategy,
            override val version: Int,
            override val recover: Recover,
            val comparisonProvider: ComparisonProvider,
            val continuityDefinition: ContinuityDefinition
        ) : Additional(
            dataType = dataType,
            liquidationSignals = liquidationSignals,
            parser = parser,
            targetFinder = targetFinder,
            recoverType = recoverType,
            cacheStrategy = cacheStrategy,
            version = version,
            recover = recover
        )
    }
}
