/*
 * Keeps a chain of long-poll requests for the tick data of a set of ids, where each request
 * carries every id with the last status code seen for it. startPolling seeds these codes and sends
 * the first request. The shared callback merges each response into mLastResult and posts a copy to
 * the listener on the main looper. It then sends the next request, built from the updated codes,
 * unless the market is reported closed or polling was stopped. mAskTickInfo and mLastResult are
 * shared between the caller and the callback threads, and they are only touched under mLock.
 */
package com.privovio.kotlinbackendlib.LongPolling

import android.os.Handler
import android.os.Looper

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Response.IndexTickInfoResponse
import com.privovio.kotlinbackendlib.Variable.RealTimeChartData
import com.privovio.kotlinbackendlib.Variable.TickInfoSet
import com.google.gson.Gson

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.util.Calendar

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetIndexTickInfoLongPolling {
    /**
     * Holds the latest request, so callbacks from any other call are ignored and a replaced
     * request cannot restart the chain.
     */
    @Volatile private var mCall: okhttp3.Call? = null
    private var mOnResult: OnServiceResult<TickInfoSet>? = null;
    /**
     * Checked before each re-poll; startPolling sets it to false and cancelLongPolling sets it to
     * true.
     */
    internal var mIsStop: Boolean = false
    private val SERVER_ENCODING = "utf-8";
    internal val mHandler = Handler(Looper.getMainLooper())
    /**
     * Maps each id to the status code the server last reported for it, which is sent back with
     * each request.
     */
    private val mAskTickInfo = HashMap<String, Int>()
    /**
     * Maps each id to its merged latest item, including the chart built up so far.
     */
    private val mLastResult = HashMap<String, TickInfoSet>()
    private val mLock = Any()

    // Minutes elapsed since 09:00 of the same day.
    fun Calendar.toIndex(): Int {
        // For example, 10:30 gives (10-9)*60+30 = 90, and times before 09:00 give negative values.
        return (this.get(Calendar.HOUR_OF_DAY) - 9) * 60 + this.get(Calendar.MINUTE)
    }

    fun setOnNewTick(callback: OnServiceResult<TickInfoSet>) {
        mOnResult = callback
    }

    /**
     * Given ids start at status code 0, and ids already present are reset to 0; ids from earlier
     * calls stay in the request.
     */
    fun startPolling(stockIds: ArrayList<String>) {
        for (id in stockIds) {
            synchronized(mLock) { mAskTickInfo[id] = 0 }
        }
        mIsStop = false
        val param = synchronized(mLock) { prepareParam(mAskTickInfo) }
        // The new call replaces mCall before the old one is cancelled, so the old call's failure
        // fails the identity check and is dropped.
        val oldCall = mCall
        longPolling(param)
        oldCall?.cancel()
    }

    /**
     * Replays every stored item on the main looper, passing the stored objects rather than clones.
     */
    fun triggerOnTick() {
        mHandler.post {
            for (item in synchronized(mLock) { ArrayList(mLastResult.values) }) {
                mOnResult?.onResponse(item)
            }
        }
    }

    fun cancelLongPolling() {
        synchronized(mLock) {
            mAskTickInfo.clear()
            mLastResult.clear()
        }
        mIsStop = true
        mCall?.cancel()
    }


    /**
     * Builds two comma-joined strings in one pass over the map, so the nth key lines up with the
     * nth code. For example, {"A":0,"B b":3} gives "A,B+b" and "0,3", and an empty map gives two
     * empty strings.
     */
    internal fun prepareParam(tickInfos: HashMap<String, Int>): LongPollingParam {
        var isFirst = true
        val encodedStockId = StringBuilder()
        val statusCode = StringBuilder()
        for (entry in tickInfos.entries) {
            if (isFirst) {
                val id = String.format("%s", URLEncoder.encode(entry.key, SERVER_ENCODING))
                encodedStockId.append(id)
                val code = String.format("%s", entry.value)
                statusCode.append(code)
                isFirst = false
            } else {
                val id = String.format(",%s", URLEncoder.encode(entry.key, SERVER_ENCODING))
                encodedStockId.append(id)
                val code = String.format(",%s", entry.value)
                statusCode.append(code)
            }
        }
        val parameter = LongPollingParam()
        parameter.commkeys = encodedStockId.toString()
        parameter.statusCodes = statusCode.toString()

        return parameter
    }

    internal fun longPolling(param: LongPollingParam) {
        val service = BackendService.longPollingService
        // mCall is set before enqueue so this call's callbacks pass the identity check.
        mCall = service.getIndexTickInfo(param.commkeys, param.statusCodes)

        mCall!!.enqueue(mCallBack)
    }

    private val mCallBack = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (call !== mCall) return
            // A timeout means no new data arrived, so the same codes are sent again.
            if (e is SocketTimeoutException) {
                if (mIsStop)
                    return
                val param = synchronized(mLock) { prepareParam(mAskTickInfo) }
                longPolling(param)
            } else {
                mHandler.post {
                    mOnResult?.onException(e)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (call !== mCall) return
            val jsonStr = response.body?.string()
            // Gson returns null for a null or empty body, and the merge is then skipped.
            val response = Gson().fromJson(jsonStr, IndexTickInfoResponse::class.java)
            if (response != null) synchronized(mLock) {
                val set = response.tickInfoSet

                if (response.tickInfoSet != null && set != null) {
                    for (item in set) {
                        if (item.commKey == null)
                            continue
                        // The next request sends this code back for the id.
                        mAskTickInfo[item.commKey!!] = item.statusCode

                        // For a known id, the chart is merged and then the stored item is
                        // replaced; a new id is stored as it is and its chart is seeded.
                        if (mLastResult.containsKey(item.commKey)) {
                            setChartData(item)
                            setCommission(item)
                        } else {
                            mLastResult[item.commKey!!] = item
                            setInitChat(item)
                        }
                        val result = mLastResult[item.commKey] ?: continue
                        // Items whose clone() returns null are not reported.
                        val output = result.clone() ?: continue
                        mHandler.post {
                            mOnResult?.onResponse(output)
                        }
                    }
                }
            }

            // Re-polls after every response, including one that could not be parsed, unless
            // isMarketClosed is true or polling was stopped.
            if (response?.isMarketClosed != true && !mIsStop) {
                val param = synchronized(mLock) { prepareParam(mAskTickInfo) }
                longPolling(param)
            }
        }

        // Seeds an empty chart with a 09:00 point at the reference price.
        private fun setInitChat(result: TickInfoSet) {
            // Only a non-null, empty chart is seeded, at today's 09:00:00; a null refPr gives 0.0.
            val chartDataList = result.chartData

            if (chartDataList != null) {
                if (chartDataList.isEmpty()) {
                    val calendar = Calendar.getInstance()
                    calendar.set(Calendar.HOUR_OF_DAY, 9)
                    calendar.set(Calendar.MINUTE, 0)
                    calendar.set(Calendar.SECOND, 0)
                    val initRealChartData = RealTimeChartData()
                    initRealChartData.init = true
                    initRealChartData.closePrice = result.refPr?.toDouble() ?: 0.0
                    initRealChartData.time = calendar.timeInMillis

                    initRealChartData.volume = 0
                    chartDataList.add(initRealChartData)
                }
            }
        }

        // Drops stored points from the minute of the first new point onwards, then appends the new points.
        private fun setChartData(result: TickInfoSet) {
            // If the stored item, its chart or the new chart is null, nothing changes.
            val newTickInfoSet = mLastResult[result.commKey] ?: return
            val oldChart = newTickInfoSet.chartData ?: return
            val newChart = result.chartData ?: return
            if (newTickInfoSet.chartData == null || oldChart.isEmpty()) {
                newTickInfoSet.chartData = result.chartData
                return
            }
            if (newChart.isEmpty())
                return
            // For example, with the first new point at 10:30 the index is 90. Points are removed
            // only if the stored chart has more than 90 entries and one of them falls at minute
            // 90; in that case it and everything after it are removed.
            val newIndex = newChart[0].timeCalendar.toIndex()
            val clearIndex = oldChart.getOrNull(newIndex)
            if (clearIndex != null) {
                var newClearIndex = oldChart.size

                for (index in oldChart.indices) {
                    if (oldChart[index].timeCalendar.toIndex() == newIndex) {
                        newClearIndex = index
                        break
                    }
                }
                val removeList = oldChart.subList(newClearIndex, oldChart.size)
                oldChart.removeAll(removeList)
            }
            oldChart.addAll(newChart)
        }

        private fun setCommission(result: TickInfoSet) {
            val newTickInfoSet = mLastResult[result.commKey] ?: return
            // The incoming item takes over the merged chart and replaces the stored item, so
            // setChartData must run before this.
            result.chartData = newTickInfoSet.chartData

            if (result.commKey != null)
                mLastResult[result.commKey!!] = result
        }
    }

    /**
     * Carries the comma-joined ids and codes that prepareParam builds.
     */
    class LongPollingParam {
        var commkeys: String = ""
        var statusCodes: String = ""
    }
}
