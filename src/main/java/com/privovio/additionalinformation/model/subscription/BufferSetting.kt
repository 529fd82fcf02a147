package com.privovio.additionalinformation.model.subscription

/**
 * Flowable buffer的設定
 *
 * @property isNeed 是否需要buffer
 * @property timeRange 每次數據打包時間
 */
data class BufferSetting(
    val isNeed: Boolean,
    val timeRange: Long
)
