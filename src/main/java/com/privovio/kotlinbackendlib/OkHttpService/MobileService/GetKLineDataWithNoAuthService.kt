/*
 * Loads K-line rows for a commkey, time range and count, turns each string row into a KLineData,
 * and keeps the list in a map that every instance shares, keyed by the param. startGetServiceAsync
 * records the param and answers from that map on a hit; otherwise it enqueues mDataTableCallback.
 * dataTableConvertToResult reads mParam, so it relies on startGetServiceAsync having run first.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetDataTableServiceBase
import com.privovio.kotlinbackendlib.OkHttpService.Variable.CacheManager
import com.privovio.kotlinbackendlib.Variable.KLineData

class GetKLineDataWithNoAuthService : GetDataTableServiceBase<GetKLineDataWithNoAuthService.GetKLineDataParam, ArrayList<KLineData>>() {
    override fun dataTableConvertToResult(dataTable: ArrayList<ArrayList<String>>): ArrayList<KLineData> {
        val list = ArrayList<KLineData>()
        dataTable.forEach {
            val data = KLineData()
            // Each row needs at least ten columns or indexing throws; column 6 is never read, and
            // any value that will not parse falls back to zero.
            data.date = it[0]
            data.openingPrice = it[1].toDoubleOrNull() ?: 0.0
            data.ceilingPrice = it[2].toDoubleOrNull() ?: 0.0
            data.lowestPrice = it[3].toDoubleOrNull() ?: 0.0
            data.closePrice = it[4].toDoubleOrNull() ?: 0.0
            data.volume = it[5].toIntOrNull() ?: 0
            // Column 7 is scaled by 1000, so "12" becomes 12000, and a non-numeric value gives 0.
            data.totalVolume = (it[7].toLongOrNull() ?: 0) * 1000
            data.priceChange = it[8].toDoubleOrNull() ?: 0.0
            data.quoteChange = it[9].toDoubleOrNull() ?: 0.0
            list.add(data)
        }
        // Stores the new list under the param's key, creating and saving the map if none exists
        // yet, so a later request with the same key skips the network.
        val key = mParam!!.getKey()
        val cache = mCacheManager.getCache()
        if (cache == null) {
            val map = HashMap<String, ArrayList<KLineData>>()
            map[key] = list
            mCacheManager.saveCache(map)
        } else {
            cache[key] = list
        }
        return list
    }

    override fun startGetServiceAsync(param: GetKLineDataParam) {
        super.startGetServiceAsync(param)
        mParam = param
        mCall = BackendService.mobileService.getKLineDataWithNoAuth(param.commkey, param.timeRange, param.number)
        val cache = mCacheManager.getCache()
        // On a cache hit the result is delivered at once and mCall is built but never enqueued.
        if (cache != null && cache[param.getKey()] != null) {
            mOnResult.onResponse(cache[param.getKey()]!!)
            return
        }
        mCall.enqueue(mDataTableCallback)
    }

    companion object {
        private val mCacheManager = CacheManager<HashMap<String, ArrayList<KLineData>>>()
    }

    private var mParam: GetKLineDataParam?  = null
    class GetKLineDataParam(var commkey: String, var timeRange: Int, val number:Int) {

        fun getKey(): String {
            // There is no separator before timeRange, e.g. commkey "A", timeRange 5 and number 30
            // give "A5_30".
            return commkey + timeRange + "_" + number
        }
    }
}
