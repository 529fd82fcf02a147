/*
 * Fetches a map from stock key to a (key, name) pair for the TW or US source through a remote dtno
 * request, and keeps the latest successful map in one shared cache. getMap checks the cache first
 * and otherwise calls getKeyNameDtno, which picks the TW or US parser by source and replaces the
 * cache only on success. The TW path finds columns by their header titles, while the US path turns
 * the response into a JSON array and reads it with Gson. Both fetches run with NonCancellable, so
 * a started request completes even if the caller is cancelled.
 */
package com.privovio.cunstomgroup.model.keynamemap

import androidx.annotation.VisibleForTesting
import com.privovio.backend2.base.extension.toJsonArrayString
import com.privovio.backend2.base.model.request.ApiParam
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import com.privovio.cunstomgroup.model.search.room.StockSourceType
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

class GetKeyNameMap(
    private val gson: Gson,
    private val apiImpl: RealTimeAfterMarketWeb,
    private val operatorDispatcher: CoroutineDispatcher = Dispatchers.Default
) {
    /**
     * key to name map 資料 cache
     */
    @Volatile
    var cache = KeyNameMapCache(StockSourceType.TW, expiredTime = 0L)

    /**
     * 取得key to name map 資料
     */
    suspend fun getMap(
        apiParam: ApiParam,
        source: StockSourceType
    ): Result<Map<String, Pair<String, String>>> = withContext(operatorDispatcher) {
        // isValid returns true when a refetch is needed (other source or past expiry), so the
        // cached map is returned only for the same source before expiry; the initial cache with
        // expiredTime 0 makes the first lookup fetch for either source.
        if (!cache.isValid(source)) {
            return@withContext Result.success(cache.value)
        }
        getKeyNameDtno(apiParam, source)
    }

    /**
     * 取得一資料
     *
     * @param source [StockSourceType]
     */
    @VisibleForTesting
    internal suspend fun getKeyNameDtno(
        apiParam: ApiParam,
        source: StockSourceType
    ): Result<Map<String, Pair<String, String>>> {
        val result = when (source) {
            StockSourceType.TW -> getTwKeyNameDtno(apiParam)
            StockSourceType.US -> getUsKeyNameDtno(apiParam)
        }
        if (result.isSuccess) {
            // Only a success replaces the cache, so a failure keeps the previous map; the new
            // cache expires 20 minutes from now, and because only one cache is held, switching
            // source discards the other source's map.
            cache = KeyNameMapCache(source, result.getOrThrow())
        }
        return result
    }

    /**
     * 取得 tw key name map dtno
     */
    @VisibleForTesting
    internal suspend fun getTwKeyNameDtno(
        apiParam: ApiParam
    ): Result<Map<String, Pair<String, String>>> = withContext(operatorDispatcher + NonCancellable) {
        val result = apiImpl.getDtno(
            apiParam = apiParam,
            dtNo = 4210983,
            groupId = "",
            start = "",
            query = "",
            limit = 0
        )
        // failure
        if (result.isFailure) return@withContext Result.failure(result.exceptionOrNull()!!)
        // success
        try {
            val data = result.getOrThrow()
            // A response without titles yields a successful empty map rather than a failure.
            val nameToNameMap = data.title?.let { titleList ->
                var commKeyIndex = -1
                var stockNameIndex = -1
                // If a title repeats, the last matching column index wins.
                titleList.forEachIndexed { index, title ->
                    when (title) {
                        COMMKEY_TITLE -> {
                            commKeyIndex = index
                        }
                        STOCK_NAME_TITLE -> {
                            stockNameIndex = index
                        }
                    }
                }
                buildMap {
                    data.data?.forEach { dataStringList ->
                        if (dataStringList == null) return@forEach
                        // Rows are skipped when no key column was found, and a missing name column
                        // gives "-"; for example, titles [x, COMMKEY_TITLE, STOCK_NAME_TITLE] with
                        // row ["a", "2330", "n"] gives "2330" to ("2330", "n").
                        if (commKeyIndex != -1) {
                            // A row shorter than the found index throws here and ends as a failure
                            // in the catch below.
                            val commKey = dataStringList[commKeyIndex]
                            val stockName = if (stockNameIndex != -1) {
                                dataStringList[stockNameIndex]
                            } else {
                               "-"
                            }
                            // A repeated key keeps the pair from the later row.
                            put(commKey, commKey to stockName)
                        }
                    }
                }
            } ?: emptyMap()
            Result.success(nameToNameMap)
        } catch (e: Throwable) {
            // Any exception from parsing becomes a failure Result instead of propagating to
            // getMap.
            Result.failure(e)
        }
    }

    /**
     * 取得 us key name map dtno
     */
    @VisibleForTesting
    internal suspend fun getUsKeyNameDtno(
        apiParam: ApiParam
    ): Result<Map<String, Pair<String, String>>> = withContext(operatorDispatcher + NonCancellable) {
        val result = apiImpl.getDtno(
            apiParam = apiParam,
            dtNo = 6769711,
            groupId = "",
            start = "",
            query = "",
            limit = 0
        )
        // failure
        if (result.isFailure) return@withContext Result.failure(result.exceptionOrNull()!!)
        // success
        try {
            val resultDtno = result.getOrThrow()
            // The raw dtno result is serialized to a JSON array string so Gson can map each entry
            // to UsKeyNameDtno.
            val jsonString = resultDtno.toJsonArrayString()
            val resultData: List<UsKeyNameDtno> = gson.fromJson(
                jsonString,
                object : TypeToken<List<UsKeyNameDtno>>() {}.type
            )
            val nameToNameMap = buildMap {
                resultData.forEach {
                    // Entries without a key are skipped, and a missing name becomes "-", matching
                    // the TW path.
                    val commKey = it.commKey ?: return@forEach
                    val commNameValue = it.commName ?: "-"
                    put(commKey, commKey to commNameValue)
                }
            }
            Result.success(nameToNameMap)
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    /**
     * TW column lookup compares these titles exactly, so a column whose header differs in any
     * character is not found.
     */
    companion object {
        private const val COMMKEY_TITLE = "股票代號"
        private const val STOCK_NAME_TITLE = "股票名稱"
    }
}
