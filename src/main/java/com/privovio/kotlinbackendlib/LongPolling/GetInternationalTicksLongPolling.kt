/*
 * Keeps one long-polling request for international tick data open and re-sends it after every
 * response or socket timeout until it is stopped. startPolling resets the stop flag and sends the
 * first request with status code 0. Each parsed response stores its status code in mAskTickInfo so
 * that the next request sends it back. The response's quote fields are copied into mLastResult,
 * its chart points are merged into the per-minute list mAllChartData, and a clone is posted to the
 * listener on the main thread. OkHttp runs the callbacks on background threads, so every access to
 * mAskTickInfo is synchronized on the instance.
 */
package com.privovio.kotlinbackendlib.LongPolling

import android.os.Handler
import android.os.Looper
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResultAgain
import com.privovio.kotlinbackendlib.Response.GetInternationalTickResponse
import com.privovio.kotlinbackendlib.Variable.RealTimeChartData
import com.google.gson.Gson
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import kotlin.math.floor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetInternationalTicksLongPolling {
    private val SERVER_ENCODING: String = "utf-8"
    private var mCall: Call? = null
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Holds one status code per stock id, and every id it holds goes into each request.
     * startPolling adds ids but never removes them; only cancelLongPolling empties the map.
     */
    private var mAskTickInfo: HashMap<String, Int> = HashMap()
    private var mIsStop: Boolean = false
    private var mStockId: String = ""
    internal val mLastResult: GetInternationalTickResponse = GetInternationalTickResponse()
    private val mAllChartData: ArrayList<RealTimeChartData> = ArrayList()
    internal var mOnResult: OnServiceResultAgain<GetInternationalTickResponse>? = null

    /**
     * Puts a time into a 60-unit bucket counted from startUnixTime, flooring toward negative
     * infinity. With start 1000, time 1130 gives 130/60 = 2.16, so index 2, and time 990 gives
     * -0.16, so index -1.
     */
    fun toIndex(time: Long, startUnixTime: Long): Int {
        val index = floor(((time - startUnixTime) / 60.0)).toInt()
        return index
    }

    fun setOnNewTick(callback: OnServiceResultAgain<GetInternationalTickResponse>) {
        mOnResult = callback
    }

    fun startPolling(stockId: String) {
        mIsStop = false
        // Cancels any request still running, so that only one request is outstanding at a time.
        mCall?.cancel()
        mStockId = stockId
        synchronized(this) { mAskTickInfo[stockId] = 0 }
        val param = prepareParam(mAskTickInfo)
        longPolling(param)
    }

    fun triggerOnTick() {
        mHandler.post {
            // Re-sends the last stored result without a network request, as a clone, on the main
            // thread.
            mOnResult?.onResponse(call = mCall, callback = mCallBack, result = mLastResult.clone())
        }
    }

    fun cancelLongPolling() {
        synchronized(this) { mAskTickInfo.clear() }
        mAllChartData.clear()
        mIsStop = true
        mCall?.cancel()
    }

    /**
     * Builds two comma-separated strings in the same map iteration order, so that the n-th key
     * pairs with the n-th status code. {A=0, B=5} gives "A,B" and "0,5", and an empty map gives
     * two empty strings.
     */
    private fun prepareParam(tickInfos: HashMap<String, Int>): LongPollingParam {
        val commKeySB = StringBuilder()
        val statusCodeSB = StringBuilder()
        synchronized(this) {
            // A value of 1 marks the first entry, which gets no leading comma.
            var iTemp = 1
            for ((commKey, statusCode) in tickInfos.entries) {
                if (iTemp != 1)
                {
                    //need a comma
                    commKeySB.append(java.lang.String.format(",%s", URLEncoder.encode(commKey, SERVER_ENCODING)))
                    statusCodeSB.append(java.lang.String.format(",%s",statusCode))
                }
                else {
                    //don't need a comma
                    commKeySB.append(java.lang.String.format("%s", URLEncoder.encode(commKey, SERVER_ENCODING)))
                    statusCodeSB.append(java.lang.String.format("%s",statusCode))
                    iTemp = 0
                }
            }
        }

        return LongPollingParam().apply {
            this.commkeys = commKeySB.toString()
            this.statusCodes = statusCodeSB.toString()
        }
    }

    private fun longPolling(param: LongPollingParam) {
        val call = BackendService
            .longPollingService
            .getInternationalTicks(param.commkeys, param.statusCodes)
        mCall = call

        // The reply arrives in mCallBack, which re-polls by calling this method again.
        call.enqueue(mCallBack)
    }

    private val mCallBack: Callback = InternationalTicksCallback()

    inner class InternationalTicksCallback : Callback {

        override fun onFailure(call: Call, e: IOException) {
            // A timeout ends a long poll that got no data, so the request is sent again unless
            // polling was stopped. Any other IO error goes to the listener and no new request is
            // sent, which ends the loop.
            if (e is SocketTimeoutException) {
                if (mIsStop) {
                    return
                }
                val callParam = prepareParam(mAskTickInfo)
                longPolling(callParam)
            } else {
                mHandler.post { mOnResult?.onException(call = call, callback = mCallBack, exception = e) }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val responseJson = response.body?.string()
            // When the body is null, Gson returns null, and only the re-poll check below runs.
            val responseValue = Gson().fromJson(responseJson, GetInternationalTickResponse::class.java)

            responseValue?.let{
                // For code 100003 the request is re-sent with unchanged status codes, and the
                // non-local return skips the update, the listener and the check below.
                if (it.responseCode == 100003) {
                    val callParam = prepareParam(mAskTickInfo)
                    longPolling(callParam)
                    return
                }
                synchronized(this@GetInternationalTicksLongPolling) {
                    // Only the current mStockId gets the new status code.
                    mAskTickInfo[mStockId] = it.statusCode
                }
                //Set Quotes Data
                mLastResult.apply {
                    commKey = it.commKey
                    refPrice = it.refPrice
                    openPrice = it.openPrice
                    highestPrice = it.highestPrice
                    lowestPrice = it.lowestPrice
                    prevClose = it.prevClose
                    salePrice = it.salePrice
                    marketTime = it.marketTime
                    totalQty = it.totalQty
                    priceChange = it.priceChange
                    quoteChange = it.quoteChange
                    statusCode = it.statusCode
                    startTime = it.startTime
                    endTime = it.endTime
                }
                // Set Chart Data
                this.setChartData(it)

                mHandler.post {
                    mOnResult?.onResponse(call = call, callback = mCallBack, result = mLastResult.clone())
                }
            }

            // Poll again until the market time reaches the end time or polling is stopped
            if ((!mIsStop && (responseValue == null || responseValue.marketTime != responseValue.endTime)) || responseValue?.responseCode == 100003) {
                val callParam = prepareParam(mAskTickInfo)
                longPolling(callParam)
            }
        }


        private  fun setChartData(result: GetInternationalTickResponse) {
            val list = result.chartData

            if (list.isEmpty()) {
                mLastResult.chartData = mAllChartData
                return
            }
            // Points whose bucket falls before the start or after the end time's bucket are
            // dropped.
            val lastIndex = toIndex(time = result.endTime, startUnixTime = result.startTime)
            for (singleChartItem in result.chartData) {
                val index = toIndex(time = singleChartItem.time, startUnixTime = result.startTime)
                if (index < 0 || index > lastIndex) {
                    continue
                }
                // A bucket that is already filled is overwritten. The next free bucket is
                // appended. A bucket further ahead first fills the gap.
                if (index < mAllChartData.size) {
                    mAllChartData[index] = singleChartItem
                } else if (index == mAllChartData.size) {
                    mAllChartData.add(singleChartItem)
                } else {
                    // Fill the missing minutes with flat copies of the last item
                    while (index > mAllChartData.size) {
                        // With size 2 and an item at index 4, two flat copies of element 1 are
                        // added, and then the item lands at index 4. With an empty list, the
                        // copies come from the item itself.
                        val lastChartItem = mAllChartData.lastOrNull() ?: singleChartItem
                        mAllChartData.add(lastChartItem.clone().apply {
                            highestPrice = closePrice
                            lowestPrice = closePrice
                            openPrice = closePrice
                            volume = 0
                        })
                    }
                    mAllChartData.add(singleChartItem)
                }
            }
            // mLastResult then refers to the accumulated list itself, and the clone made by the
            // callers gets what it is given.
            mLastResult.chartData = mAllChartData
        }
    }

    class LongPollingParam constructor() {
        var commkeys: String = ""
        var statusCodes: String = ""
    }
}
