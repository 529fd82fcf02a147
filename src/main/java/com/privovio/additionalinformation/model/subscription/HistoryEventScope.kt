package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.datamanager.BaseDataManager
import kotlin.reflect.KClass

/**
 * What the history event mappers read: the handler's type map and the data managers.
 */
internal class HistoryEventScope(
    val handler: SubscriptionHandler,
    val eventDataManagerMap: Map<KClass<*>, BaseDataManager>
)
