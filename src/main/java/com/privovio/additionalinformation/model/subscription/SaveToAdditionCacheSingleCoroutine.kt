/*
 * Writes a list of remote values as a single AdditionCache entry through the handler's DAO and
 * returns the result of that write. The handler derives the save type from type and suffix. That
 * save type becomes both the entry's type and the write mode.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.local.AdditionCache
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.withContext

/**
 * One value of a raw row from the remote; the values of a row are saved together as one cache entry.
 */
internal interface IRemoteInput {
    val value: String
}

internal class SaveToAdditionCacheSingleCoroutine(private val handler: MultipleCacheHandler,
                                                  private val items: List<IRemoteInput>,
                                                  private val type: String,
                                                  private val suffix: String,
                                                  private val expiredTime: Long,
                                                  private val version: Int) {
    suspend operator fun invoke(): List<*> {
        // Empty input skips the write entirely and yields an empty list, so no entry without
        // values is created.
        if (items.isEmpty()) return emptyList<Any>()
        val saveType = Ref.ObjectRef<String>()
        saveType.element = handler.getSaveType(type, suffix)
        val inputObj = Ref.ObjectRef<AdditionCache>()
        // Values keep the order of items, and version and expiredTime are stored exactly as given.
        inputObj.element = AdditionCache(value = items.map { it.value },
                version = version,
                cacheExpiredTime = expiredTime,
                type = saveType.element)
        // Only the write itself is moved to the handler's IO dispatcher.
        return withContext(handler.ioDispatcher) {
            AdditionCache.write(inputObj.element, modeType = saveType.element, dao = handler.additionDao)
        }
    }
}
