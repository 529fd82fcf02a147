/*
 * Keeps one stock's quote current by long polling a backend and delivering merged snapshots on the
 * Android main thread. startPolling records the stock with status code 0, builds comma-joined
 * request parameters and enqueues a call. The shared callback merges each reply into mLastResult
 * and mAllChartData, stores the returned status code for the next request and immediately polls
 * again. Timeouts just re-poll, other failures go to onException, and the loop ends when the
 * market is closed or cancelLongPolling sets the stop flag. mLock guards the status-code map,
 * which is touched from both the caller's thread and OkHttp's callback threads.
 */
package com.privovio.kotlinbackendlib.LongPolling

import android.os.Handler
import android.os.Looper

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Response.StockInstantDataResponse
import com.privovio.kotlinbackendlib.Variable.RealTimeChartData
import com.google.gson.Gson

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

import kotlin.math.min

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetStockInstantDataLongPolling {

    private val SERVER_ENCODING = "utf-8"
    /**
     * The only call whose callbacks are acted on; volatile because it is replaced from OkHttp
     * threads and read from the caller's thread.
     */
    @Volatile private var mCall: Call? = null
    private val mHandler = Handler(Looper.getMainLooper())
    private var mOnResult: OnServiceResult<StockInstantDataResponse>? = null
    /**
     * Maps each requested stock id to the last status code received for it, which is sent back on
     * the next request; entries from earlier startPolling calls stay until cancelLongPolling
     * clears the map.
     */
    private var mAskTickInfo: HashMap<String, Int> = HashMap()
    private var mStockId: String = ""
    private var mIsStop: Boolean = false
    /**
     * Snapshot built up from partial packages; each package type overwrites only its own group of
     * fields, so the others keep their last values.
     */
    private val mLastResult = StockInstantDataResponse()
    /**
     * Chart points collected across responses, seeded with a 9:00 point and exposed through
     * mLastResult.chartData.
     */
    private val mAllChartData = ArrayList<RealTimeChartData>()
    private val mLock = Any()

    private val mCallBack = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A reply from a call that has since been replaced is dropped, so the call cancelled
            // by startPolling raises no error.
            if (call !== mCall) return
            // A timeout means no news yet: the parameters are rebuilt from the current status
            // codes and polled again.
            if (e is SocketTimeoutException) {
                if (!mIsStop) {
                    val longPollingParam = synchronized(mLock) { prepareParam(mAskTickInfo) }
                    longPolling(longPollingParam)
                }
            } else {
                // Listener calls are posted to the main looper because OkHttp delivers callbacks
                // on its own threads.
                mHandler.post {
                    mOnResult?.onException(e)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            if (call !== mCall) return
            val resultJson = response.body?.string()
            val gson = Gson()
            // A null parse returns here, which ends the loop without a callback or a new poll.
            val responseResult: StockInstantDataResponse =
                    gson.fromJson(resultJson, StockInstantDataResponse::class.java) ?: return

            // Type 1 is the full package used to initialise, type 2 carries price and chart
            // updates, and type 3 only the five-level order book; any other type changes nothing
            // but the two status fields.
            if (responseResult.packageDataType == 1) {
                setInitStockData(responseResult)
                setCommission(responseResult)
                setRealTimeData(responseResult)
                setInitChartData(responseResult)
                setChartData(responseResult)
            } else if (responseResult.packageDataType == 2) {
                setRealTimeData(responseResult)
                setChartData(responseResult)
            } else if (responseResult.packageDataType == 3) {
                setCommission(responseResult)
            }

            mLastResult.packageDataType = responseResult.packageDataType
            mLastResult.statusCode = responseResult.statusCode

            if (responseResult != null) {
                // The status code is stored under the current stock so the next request tells the
                // server which data was already received.
                synchronized(mLock) { mAskTickInfo[mStockId] = responseResult.statusCode }
                mHandler.post {
                    mOnResult?.onResponse(mLastResult.clone())
                }
            }

            // Polling continues only while the market is open and no stop was requested, so a
            // closed-market reply ends the loop.
            if (!responseResult.isMarketClosed && !mIsStop) {
                val longPollingParam = synchronized(mLock) { prepareParam(mAskTickInfo) }
                longPolling(longPollingParam)
            }
        }

        private fun setInitStockData(responseResult: StockInstantDataResponse) {
            with(mLastResult) {
                limitUp = responseResult.limitUp
                limitDown = responseResult.limitDown
                refPrice = responseResult.refPrice
                prevClose = responseResult.prevClose
            }
        }

        private fun setCommission(responseResult: StockInstantDataResponse) {
            with(mLastResult) {
                buyPr1 = responseResult.buyPr1
                sellPr1 = responseResult.sellPr1
                buyPr2 = responseResult.buyPr2
                sellPr2 = responseResult.sellPr2
                buyPr3 = responseResult.buyPr3
                sellPr3 = responseResult.sellPr3
                buyPr4 = responseResult.buyPr4
                sellPr4 = responseResult.sellPr4
                buyPr5 = responseResult.buyPr5
                sellPr5 = responseResult.sellPr5
                buyQty1 = responseResult.buyQty1
                buyQty2 = responseResult.buyQty2
                buyQty3 = responseResult.buyQty3
                buyQty4 = responseResult.buyQty4
                buyQty5 = responseResult.buyQty5
                sellQty1 = responseResult.sellQty1
                sellQty2 = responseResult.sellQty2
                sellQty3 = responseResult.sellQty3
                sellQty4 = responseResult.sellQty4
                sellQty5 = responseResult.sellQty5
                marketTime = responseResult.marketTime
            }
        }

        private fun setRealTimeData(responseResult: StockInstantDataResponse) {
            with(mLastResult) {
                closePrice = responseResult.closePrice
                priceChange = responseResult.priceChange
                quoteChange = responseResult.quoteChange
                openPrice = responseResult.openPrice
                ceilingPrice = responseResult.ceilingPrice
                lowestPrice = responseResult.lowestPrice
                tickQty = responseResult.tickQty
                totalQty = responseResult.totalQty
                askQty = responseResult.askQty
                bidQty = responseResult.bidQty
            }
        }

        // Seeds the chart once with a point at today's 9:00:00 at the reference price and zero
        // volume; later type-1 packages leave it alone while any point exists.
        private fun setInitChartData(stockInstantData: StockInstantDataResponse) {
            if (mAllChartData.isNotEmpty()) return
            val initTime = Calendar.getInstance()
            initTime.set(Calendar.HOUR_OF_DAY, 9)
            initTime.set(Calendar.MINUTE, 0)
            initTime.set(Calendar.SECOND, 0)
            val firstData = RealTimeChartData()
            firstData.init = true
            firstData.closePrice = stockInstantData.refPrice.toDouble()
            firstData.time = initTime.timeInMillis
            firstData.volume = 0
            firstData.averagePrice = stockInstantData.refPrice.toDouble()
            mAllChartData.add(firstData)
        }

        // An empty or missing batch leaves the accumulated list unchanged and just exposes it
        // again.
        private fun setChartData(result: StockInstantDataResponse) {
            // 如果頭和尾有重疊的情況就做 remove
            if (result.chartData == null || result.chartData!!.isEmpty()) {
                mLastResult.chartData = mAllChartData
                return
            }
            val firstChartData = result.chartData!![0]
            // Index is minutes since 9:00; the list position with that number is tested first,
            // then the first stored point with the same minute is searched. Stored points for 9:00
            // to 9:05 and a batch starting at 9:03 give index 3 and position 3, so the 9:03 to
            // 9:05 points are replaced by the batch. If no stored point matches, position stays at
            // size and nothing is removed.
            val dataTimeIndex = firstChartData.timeCalendar.toIndex()
            // 有重疊要 remove 頭尾重疊掉的圖表資料
            if (mAllChartData.getOrNull(dataTimeIndex) != null) {
                var position = mAllChartData.size
                for (i in 0 until mAllChartData.size) {
                    if (mAllChartData[i].timeCalendar.toIndex() == dataTimeIndex) {
                        position = i
                        break
                    }
                }
                // The tail is copied before removeAll, since the subList view is backed by
                // mAllChartData itself.
                mAllChartData.subList(position, mAllChartData.size).toList().apply {
                    mAllChartData.removeAll(this)
                }
            }
            mAllChartData.addAll(result.chartData!!)

            mLastResult.chartData = mAllChartData
        }
    }

    /**
     * Minutes since 9:00, capped at 271; 10:30 gives 60 + 30 = 90, 13:45 gives 285 and is capped
     * to 271, and times before 9:00 give negative values.
     */
    fun Calendar.toIndex(): Int = min(271, ((get(Calendar.HOUR_OF_DAY) - 9) * 60 + get(Calendar.MINUTE)))

    fun setOnNewTick(callback: OnServiceResult<StockInstantDataResponse>) {
        mOnResult = callback
    }

    /**
     * The old call is captured before longPolling replaces mCall and cancelled afterwards, so its
     * failure callback fails the identity check and is ignored.
     */
    fun startPolling(stockId: String) {
        mIsStop = false
        mStockId = stockId
        synchronized(mLock) { mAskTickInfo[stockId] = 0 }
        val longPollingParam = synchronized(mLock) { prepareParam(mAskTickInfo) }
        val oldCall = mCall
        longPolling(longPollingParam)
        oldCall?.cancel()
    }

    /**
     * Re-delivers the current snapshot on the main thread without a network request.
     */
    fun triggerOnTick() {
        mHandler.post {
            mOnResult?.onResponse(mLastResult.clone())
        }
    }

    /**
     * Clearing mAllChartData makes the next type-1 package seed the chart again, and mIsStop stops
     * a pending timeout or response from polling again.
     */
    fun cancelLongPolling() {
        // mIsStop is reset by startPolling, so a later startPolling keeps polling again.
        mCall?.cancel()
        synchronized(mLock) { mAskTickInfo.clear() }
        mAllChartData.clear()
        mIsStop = true
    }

    /**
     * Joins URL-encoded keys and status codes with commas in the map's iteration order, so both
     * strings line up entry by entry; a map holding only "2330" with 0 gives "2330" and "0". Every
     * caller holds mLock while this reads the map.
     */
    private fun prepareParam(tickInfos: HashMap<String, Int>): LongPollingParam {
        val commkeysBuilder = StringBuilder()
        val statusCodesBuilder = StringBuilder()

        tickInfos.entries.forEachIndexed { index, entry ->
            var formatCommkeys: String
            var formatStatusCodes: String

            val encodeKey = URLEncoder.encode(entry.key, SERVER_ENCODING)

            if (index == 0) {
                formatCommkeys = "%s".format(encodeKey)
                commkeysBuilder.append(formatCommkeys)

                formatStatusCodes = "%s".format(entry.value)
                statusCodesBuilder.append(formatStatusCodes)
            } else {
                formatCommkeys = ",%s".format(encodeKey)
                commkeysBuilder.append(formatCommkeys)

                formatStatusCodes = ",%s".format(entry.value)
                statusCodesBuilder.append(formatStatusCodes)
            }
        }

        return LongPollingParam().apply {
            commkeys = commkeysBuilder.toString()
            statusCodes = statusCodesBuilder.toString()
        }
    }

    /**
     * mCall is assigned before enqueue so that callbacks for this call pass the identity check.
     */
    private fun longPolling(param: LongPollingParam) {
        mCall = BackendService.longPollingService.getStockInstantData(
                param.commkeys,
                param.statusCodes
        )
        mCall!!.enqueue(mCallBack)
    }

    class LongPollingParam {
        var commkeys = ""
        var statusCodes = ""
    }
}
