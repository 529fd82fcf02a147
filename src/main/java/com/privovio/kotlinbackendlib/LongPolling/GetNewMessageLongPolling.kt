/*
 * Keeps one long-polling request for new messages in a room open, taking its room id and status
 * code from mParam. Every response is posted to the listener on the main thread, even when it
 * could not be parsed. Polling then ends if the response sets isStopPolling or cancelLongPolling
 * was called. Otherwise the request is sent again with the status code of the first room entry. A
 * socket timeout sends the same parameters again, and any other IO error is posted to the listener
 * and ends the loop.
 */
package com.privovio.kotlinbackendlib.LongPolling

import android.os.Handler
import android.os.Looper
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Response.NewMessageResponse
import com.google.gson.Gson
import java.io.IOException
import java.net.SocketTimeoutException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class GetNewMessageLongPolling {
    internal var mOnResult: OnServiceResult<NewMessageResponse>? = null
    internal val mHandler = Handler(Looper.getMainLooper())
    internal var mIsStop = false
    private var mCall: Call? = null
    internal var mParam: LongPollingParam? =null

    class LongPollingParam constructor() {
        var roomId: Int = 0
        var statusCodes: Int = 0
    }

    fun startPolling(param: LongPollingParam) {
        mIsStop = false
        mCall?.cancel()
        // The callbacks read mParam again on every re-poll, and the status code in it is changed
        // there.
        mParam = param
        longPolling(roomId = param.roomId, statusCode = param.statusCodes)
    }

    fun cancelLongPolling() {
        mCall?.cancel()
        mIsStop = true
    }

    fun setOnNewTick(callback: OnServiceResult<NewMessageResponse>) {
        mOnResult = callback
    }

    private val mCallBack: Callback = object :Callback {
        override fun onFailure(call: Call, e: IOException) {
            if (e is SocketTimeoutException) {
                if (mIsStop) {
                    return
                }
                // Without a parameter set there is nothing to poll, so the loop stops silently.
                val roomId = mParam?.roomId ?: return
                val statusCode = mParam?.statusCodes ?: return
                longPolling(roomId = roomId,statusCode = statusCode)
            } else {
                mHandler.post{
                    mOnResult?.onException(e)
                }
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val responseJson = response.body?.string()
            val responseValue = Gson().fromJson(responseJson, NewMessageResponse::class.java)//從 json 來的字串, 吃 data class 後讓他變回 object

            mHandler.post{
                mOnResult?.onResponse(responseValue)
            }

            if (responseValue?.isStopPolling == true || mIsStop) { return }

            var newStatusCodes:Int? = null
            // Only the first room's status code is used. When it is missing, the previous code is
            // sent again.
            responseValue?.roomInfo?.getOrNull(0)?.statusCode?.let {newStatusCodes = it}

            newStatusCodes?.let{mParam?.statusCodes = it}

            // The return leaves onResponse without a new request when mParam is null.
            longPolling(roomId = mParam?.roomId ?: return,statusCode = mParam?.statusCodes ?: return)
        }
    }

    private fun longPolling(roomId:Int, statusCode:Int) {
        val call = BackendService
            .longPollingService
            .getNewMessage(
                roomId = roomId,
                statusCodes = statusCode
            )
        mCall = call

        call.enqueue(mCallBack)
    }

}
