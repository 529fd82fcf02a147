/*
 * Runs a repeating long-poll for tick updates on a set of commKeys. startPolling seeds each new
 * key with status 0 in mAskTickInfo and issues a call. TickCallback records each returned
 * statusCode, posts the tick list to the listener on the main thread, and checkResponse issues the
 * next call from the updated map. mCall holds the current call, and callbacks from any older call
 * are ignored. cancelLongPolling sets mIsStop so timeouts and later responses do not start another
 * call.
 */
package com.privovio.kotlinbackendlib.LongPolling

import android.os.Handler
import android.os.Looper
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Response.TickInfoResponse
import com.privovio.kotlinbackendlib.Variable.TickInfo
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder

class GetNewTickInfoLongPolling {
    /**
     * Volatile because it is written by whichever thread issues the next call and read on OkHttp
     * callback threads.
     */
    @Volatile private var mCall: Call? = null
    internal var mIsStop = false
    internal var mOnResult: OnServiceResult<ArrayList<TickInfo>>? = null

    private val SERVER_ENCODING = "utf-8"
    internal val mHandler: Handler = Handler(Looper.getMainLooper())
    // 記錄所有股票的 commKey 和 statusCode e.g. [TWA00 : 104]
    internal var mAskTickInfo = HashMap<String,Int>()

    private val mCallBack: Callback

    init {
        mCallBack = TickCallback()
    }

    private inner class TickCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {
            // A call replaced by startPolling can still complete; this identity check drops its
            // result so only the newest call drives the loop.
            if (call !== mCall) return
            // A timeout only means no new tick arrived in time, so it re-polls with unchanged
            // status codes; other IO errors go to the listener and no further call is made.
            if (e is SocketTimeoutException) {
                if (mIsStop) return
                continuePolling()
            } else {
                mHandler.post {
                    mOnResult?.onException(e)
                }
            }
        }
        override fun onResponse(call: Call, response: Response) {
            if (call !== mCall) return

            val tickInfoResponse: TickInfoResponse
            val str: String? = response.body?.string()

            try {
                tickInfoResponse = Gson().fromJson(str,TickInfoResponse::class.java) ?: return
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                return
            }
            val tickInfos: ArrayList<TickInfo>? = tickInfoResponse.allTickData
            if (tickInfos != null) {
                synchronized(this)
                {
                    for (tickInfo in tickInfos) {
                        if (tickInfo.commKey != null) {
                            // The latest statusCode per key is what the next request sends, e.g.
                            // TWA00 moving from 0 to 104 makes the next request carry 104 instead
                            // of 0.
                            mAskTickInfo[tickInfo.commKey!!] = tickInfo.statusCode
                        }
                    }
                }
                if (tickInfos.size==4 && tickInfos[3].dealPrice == 0.0){return}
                mHandler.post {
                    mOnResult?.onResponse(tickInfos)
                    // Checked again on the main thread because startPolling may have replaced
                    // mCall after this block was posted.
                    if (call === mCall) checkResponse(tickInfoResponse)
                }
            } else {
                // With no tick list nothing is posted, and the next poll is issued directly from
                // the callback thread.
                checkResponse(tickInfoResponse)
            }
        }

    }

    internal fun checkResponse(tickInfoResponse: TickInfoResponse) {
        // Polling ends when mIsStop is set, whether or not the market is closed; otherwise polling continues.
        if (tickInfoResponse.isMarketClosed || mIsStop) {
            if (mIsStop) return
        }
        continuePolling()
    }

    internal fun continuePolling() {
        longPolling(prepareParam(mAskTickInfo))
    }

    class LongPollingParam {
        var commkeys = ""
        var statusCodes = ""
    }

    //停止該 long polling
    fun cancelLongPolling() {
        mCall?.cancel()
        // Setting the flag stops a timeout or late response from the cancelled call from starting
        // another call.
        mIsStop = true
        mCall?.cancel()
    }

    fun setOnNewTick(callback: OnServiceResult<ArrayList<TickInfo>>) {
        this.mOnResult = callback
    }

    //啟動該Long polling
    fun startPolling(stockList: ArrayList<String>) {
        mIsStop = false
        for (s in stockList) {
            // Keys already tracked keep their last status, and new keys start at 0; keys are never
            // removed, so earlier stocks stay in every later request.
            if(mAskTickInfo[s]== null) {
                mAskTickInfo[s] = 0
            }
        }
        // The new call is stored in mCall before the old one is cancelled, so the old call's
        // failure callback fails the identity check and is not reported.
        val oldCall = mCall
        longPolling(prepareParam(mAskTickInfo))
        oldCall?.cancel()
    }

    /**
     * LongPolling 的Param,以逗號串接多支股票
     * comms : MXFR1
     * statusCode : 1
     */
    private fun prepareParam(hashMap: HashMap<String, Int>): LongPollingParam {
        val sbComms = StringBuilder()
        val sbStatus = StringBuilder()
        var isFirst = true

        // Both strings come from one pass over the map, so positions line up, e.g. {TWA00:104,
        // MXFR1:1} gives "TWA00,MXFR1" and "104,1".
        synchronized(this) {
            for ((key, value) in hashMap.entries) {

                if (isFirst) {
                    isFirst = false
                    // URLEncoder.encode(key) 會把 + 編成 %2B
                    sbComms.append(String.format("%s", URLEncoder.encode(key, SERVER_ENCODING)))
                    sbStatus.append(String.format("%s", value))
                    continue
                }
                sbComms.append(String.format(",%s",URLEncoder.encode(key, SERVER_ENCODING)))
                sbStatus.append(String.format(",%s", value))
            }
        }
        val longPollingParam = LongPollingParam()
        longPollingParam.commkeys = sbComms.toString()
        longPollingParam.statusCodes = sbStatus.toString()
        return longPollingParam
    }

    private fun longPolling(param: LongPollingParam) {
        val tickInfoCall = BackendService.longPollingService
                .getNewTickInfo(param.commkeys, param.statusCodes)
        // mCall is set before enqueue so the callback's identity check already matches this call
        // when it runs.
        mCall = tickInfoCall
        tickInfoCall.enqueue(mCallBack)
    }
}
