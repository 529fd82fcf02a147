/*
 * Fetches K-line rows for a stock key, time range and row count, turns each table row into a
 * KLineData, and keeps the converted lists in one cache shared by every instance, keyed by
 * GetKLineDataParam.getKey(). startGetServiceAsync records the param and checks the cache first.
 * On a hit it answers at once. On a miss it enqueues the call with mDataTableCallback, and
 * dataTableConvertToResult stores the new list under the same key.
 */
package com.privovio.kotlinbackendlib.OkHttpService.DtnoService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetDataTableServiceBase
import com.privovio.kotlinbackendlib.OkHttpService.Variable.CacheManager
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Variable.KLineData

class GetKLineDataService : GetDataTableServiceBase<GetKLineDataService.GetKLineDataParam, ArrayList<KLineData>>() {
    private lateinit var mParam: GetKLineDataParam

    /**
     * K線資料的Cache
     */
    companion object {
        /**
         * This sits in the companion object, so all instances share one map. It stays null until
         * the first conversion creates it.
         */
        private val mCacheManager = CacheManager<HashMap<String, ArrayList<KLineData>>>()
    }

    /**
     * Each row must have at least ten columns. A missing or unparseable number becomes zero
     * instead of failing the row.
     */
    override fun dataTableConvertToResult(dataTable: ArrayList<ArrayList<String>>): ArrayList<KLineData> {
        val result = ArrayList<KLineData>()
        dataTable.forEach {
            val kLineData = KLineData()
            kLineData.date = it[0]
            kLineData.openingPrice = it[1]?.toDoubleOrNull() ?: 0.0            //開盤價
            kLineData.ceilingPrice = it[2]?.toDoubleOrNull() ?: 0.0            //最高價
            kLineData.lowestPrice = it[3]?.toDoubleOrNull() ?: 0.0             //最低價
            kLineData.closePrice = it[4]?.toDoubleOrNull() ?: 0.0              //收盤價
            kLineData.volume = it[5]?.toIntOrNull() ?: 0                      //數量
            //index 6不存
            kLineData.totalVolume = (it[7]?.toLongOrNull() ?: 0) * 1000        //單位為張
            kLineData.priceChange = it[8]?.toDoubleOrNull() ?: 0.0             //漲跌
            kLineData.quoteChange = it[9]?.toDoubleOrNull() ?: 0.0             //漲跌幅
            result.add(kLineData)
        }
        // This needs mParam to have been set in startGetServiceAsync before the response arrives;
        // otherwise the lateinit read throws.
        val key = mParam.getKey()
        // The first stored result creates the map. Later results for an existing key replace the
        // earlier list.
        if(mCacheManager.getCache() == null){
            mCacheManager.saveCache(
                hashMapOf<String, ArrayList<KLineData>>().apply {
                    put(key, result)
                }
            )
        } else {
            mCacheManager.getCache()?.put(key, result)
        }
        return result
    }

    override fun startGetServiceAsync(param: GetKLineDataParam) {
        super.startGetServiceAsync(param)
        mParam = param
        mCall = BackendService.dtnoService.getKLineData(param.commkey, param.timeRange, param.number)
        val cache = mCacheManager.getCache()
        // On a hit the listener is called directly on the caller's thread and nothing is enqueued,
        // even though mCall is already built.
        if(cache != null && cache[param.getKey()] != null){
            mOnResult.onResponse(cache[param.getKey()]!!)
        }else {
            mCall.enqueue(mDataTableCallback)
        }
    }

    /**
     * 說道取得K線資料，需要時帶入的參數
     * @param commkey 股票代碼
     * @param timeRange 取得時間的區間
     * @param number 取得幾筊資料
     */
    class GetKLineDataParam(
        var commkey: String,
        var timeRange: Int,
        val number: Int
    ) {
        fun getKey(): String {
            // There is no separator between commkey and timeRange, so "ABC", 1, 100 gives
            // "ABC1_100".
            return commkey + timeRange + "_" + number
        }
    }
}
