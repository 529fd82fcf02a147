package com.privovio.kotlinbackendlib.OkHttpService.ChipKService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetDataTableServiceBase
import com.privovio.kotlinbackendlib.Variable.RecentStockData
import java.io.IOException

/**
 * 取得最新的股票漲跌, 並回傳為 Map<商品代碼, RecentStockData>
 *
 *
 * RecentStockData 有定義最新的股票資訊
 */
class GetRecentStockDataService : GetDataTableServiceBase<String, HashMap<String, RecentStockData>>() {

    companion object {
        /**
         * Held for the process and keyed by nothing, so once filled it is returned for any later
         * param, whatever was asked.
         */
        private var mRecentStockData: HashMap<String, RecentStockData>? = null
    }

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mCall = BackendService.chipKService.getRecentStockDataFromService(param)
        // A cached map answers immediately on the caller's thread; only when none is held is the
        // request sent.
        mRecentStockData?.let {
            mOnResult.onResponse(it)
        } ?: mCall.enqueue(mDataTableCallback)
    }

    override fun dataTableConvertToResult(dataTable: ArrayList<ArrayList<String>>): HashMap<String, RecentStockData> {
        val recentStockDatas = HashMap<String, RecentStockData>()
        dataTable.forEach {
            val recentStockData = RecentStockData()
            recentStockData.commkey = it[0]
            recentStockData.priceChange = it[3].toDoubleOrNull()
            // Rows sharing a code in column 0 overwrite each other, so the last such row wins.
            // Column 3 is the price change; text that is not a number becomes null.
            recentStockDatas[recentStockData.commkey!!] = recentStockData
        }

        // Stored as a side effect of conversion, so this cache is filled only after a successful
        // response.
        mRecentStockData = recentStockDatas
        return recentStockDatas
    }
}
