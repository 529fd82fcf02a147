/*
 * Prefixes every raw row with the configuration's data type and saves the rows to the addition
 * cache. The suffix, expiry and version are all taken from the configuration. It returns the
 * prefixed rows.
 */
package com.privovio.additionalinformation.model.subscription

import com.privovio.additionalinformation.model.remote.IHistoryParam
import kotlinx.coroutines.withContext

internal suspend fun MultipleCacheHandler.saveOtherQuery(
    configuration: SubscriptionConfiguration.Additional,
    param: IHistoryParam,
    rawData: List<List<String>>
): List<List<String>> {
    val column = getCacheExpiredTime(configuration)
    val addDataType = withContext(operatorDispatcher) {
        rawData.map { addDataType ->
            addDataType.toMutableList().apply {
                // For example, the row [a, b] becomes [dataType, a, b], and because each row is
                // copied first, rawData is left unchanged.
                add(0, configuration.dataType)
            }
        }
    }
    val suffix = getSuffix(configuration, param)
    addDataType.saveToAdditionCache(
        suffix = suffix,
        type = configuration.dataType,
        expiredTime = column.timeInMillis,
        version = configuration.version
    )
    return addDataType
}
