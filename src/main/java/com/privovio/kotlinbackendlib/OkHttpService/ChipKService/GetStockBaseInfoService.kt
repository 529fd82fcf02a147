/*
 * Fetches base info for the given stock code from ChipK through the data-table base class. Each
 * table row is turned into a StockBaseInfo keyed by its stock id. A process-wide cache answers at
 * once on the calling thread when it returns non-null, and param is not consulted when checking
 * it. Each conversion replaces that cache.
 */
package com.privovio.kotlinbackendlib.OkHttpService.ChipKService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetDataTableServiceBase
import com.privovio.kotlinbackendlib.OkHttpService.Variable.CacheManager
import com.privovio.kotlinbackendlib.Variable.StockBaseInfo
import java.io.IOException

/**
 * 接ChipK的API, 取得個股資訊
 * String:請傳入的股票代碼
 *
 *
 * HashMap<String, StockBaseInfo>:回傳會是以股票代碼為key, value為該股票代碼的資料
 */
class GetStockBaseInfoService : GetDataTableServiceBase<String, HashMap<String, StockBaseInfo>>() {

    companion object {
        private val mCacheManager = CacheManager<HashMap<String, StockBaseInfo>>()
    }

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mCall = BackendService.chipKService.getStockBaseInfo(param)

        val cache = mCacheManager.getCache()
        if (cache != null) {
            mOnResult.onResponse(cache)
            return
        }

        mCall.enqueue(mDataTableCallback)
    }

    /**
     * Cells are read by position from 0 to 9, so a row with fewer than ten cells throws. A numeric
     * cell that does not parse becomes null: "12.5" gives 12.5, while "-" gives null.
     */
    override fun dataTableConvertToResult(dataTable: ArrayList<ArrayList<String>>): HashMap<String, StockBaseInfo> {
        val stockBaseInfoHashMap = HashMap<String, StockBaseInfo>()
        dataTable.forEach {
            val stockBaseInfo = StockBaseInfo()
            stockBaseInfo.stockId = it[0]
            stockBaseInfo.stockName = it[1]
            stockBaseInfo.lastPrice = it[2].toDoubleOrNull()
            stockBaseInfo.quoteChange = it[3].toDoubleOrNull()
            stockBaseInfo.chipsConcentration = it[4].toIntOrNull()
            stockBaseInfo.chipsConcentratePercent = it[5].toDoubleOrNull()
            stockBaseInfo.equityShare = it[6].toDoubleOrNull()
            stockBaseInfo.intervalTurnover = it[7].toDoubleOrNull()
            stockBaseInfo.mainForceValue = it[8].toIntOrNull()
            stockBaseInfo.volume = it[9].toIntOrNull()
            // If two rows share a stock id, the later row overwrites the earlier one.
            stockBaseInfoHashMap[stockBaseInfo.stockId] = stockBaseInfo
        }

        // The whole new map replaces whatever the shared cache held before.
        mCacheManager.saveCache(stockBaseInfoHashMap)
        return stockBaseInfoHashMap
    }
}
