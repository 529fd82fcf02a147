/*
 * Loads every stock's key and name as a data table and turns each row into a StockInfo. The result
 * is kept in a cache held in the companion object, so every instance of this service shares it.
 * When the cache already holds a list, later requests answer from it without calling the backend.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetDataTableServiceBase
import com.privovio.kotlinbackendlib.OkHttpService.Variable.CacheManager
import com.privovio.kotlinbackendlib.Variable.StockInfo
import java.util.ArrayList
import kotlin.Unit

class GetAllStockInfoService : GetDataTableServiceBase<Unit, ArrayList<StockInfo>>() {

    companion object {

        /**
         * The cache lives in the companion object, so its contents last beyond any single service
         * instance.
         */
        private val mCacheManager = CacheManager<ArrayList<StockInfo>>()
    }

    override fun dataTableConvertToResult(dataTable: ArrayList<ArrayList<String>>): ArrayList<StockInfo> {

        val result = ArrayList<StockInfo>()

        // Each row must have at least two columns. Column 0 becomes commkey and column 1 becomes
        // commName. A shorter row throws IndexOutOfBoundsException. An empty table produces an
        // empty list, and that empty list is still cached.
        dataTable.forEach { oneRow ->

            val stockInfo = StockInfo()
            stockInfo.commkey = oneRow[0]
            stockInfo.commName = oneRow[1]

            result.add(stockInfo)
        }

        mCacheManager.saveCache(result)

        return result
    }

    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)

        // mCall is assigned even on a cache hit, but it is only enqueued when the cache is empty.
        mCall = BackendService.mobileService.getAllStockInfo()

        val cacheResult = mCacheManager.getCache()
        if (cacheResult != null) {
            // On a cache hit, the result is delivered right away on the calling thread instead of
            // through the network callback.
            mOnResult.onResponse(cacheResult)
        } else {
            mCall.enqueue(mDataTableCallback)
        }
    }
}
