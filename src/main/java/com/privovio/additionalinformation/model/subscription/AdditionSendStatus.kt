package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlin.reflect.KClass

/**
 * 歷史資料的送出狀態: [param] 是否已送出 ([hasSend])
 */
internal data class AdditionSendStatus(val hasSend: Boolean, val param: IHistoryParam)

/**
 * [needKClass] 所需的引用 [reference] 已收到 [value] 的訂閱
 */
internal data class HistoryReceiveKey(val needKClass: KClass<*>, val reference: KClass<*>, val value: String)

/**
 * [needDataType] 所需的 [sourceDataType] 已收到 [value] 的訂閱
 */
internal data class MultipleReceiveKey(
    val needDataType: KClass<*>,
    val sourceDataType: KClass<*>,
    val value: String
)
