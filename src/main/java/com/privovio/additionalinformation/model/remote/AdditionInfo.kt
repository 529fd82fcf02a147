package com.privovio.additionalinformation.model.remote

import com.privovio.additionalinformation.model.local.CacheStrategy
import com.privovio.additionalinformation.model.vo.ChannelEvent

/**
 * WebSocket輔助資訊.
 *
 * @property type type code.
 * @property cleanSign 清除訊號.
 * @property strategy cache策略.
 */
data class AdditionInfo(
    val type: String,
    val cleanSign: ChannelEvent.Message.RealTime.CleanSign,
    val strategy: CacheStrategy
)
