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
         * Held for the process with the param it was fetched for, and returned only when that
         * same param is asked again.
         */
        private var mRecentStockData: HashMap<String, RecentStockData>? = null
        private var mRecentParam: String? = null
    }

    private var mParam: String? = null

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mParam = param
        mCall = BackendService.chipKService.getRecentStockDataFromService(param)
        // A cached map of the same param answers immediately on the caller's thread; otherwise
        // the request is sent.
        mRecentStockData?.takeIf { mRecentParam == param }?.let {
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
        mRecentParam = mParam
        return recentStockDatas
    }
}
