/*
 * Runs one OkHttp call and checks its JSON reply for a nonzero backend error code before parsing
 * it with Gson into mClass. Success, server error or exception goes to an OnServiceResultAgain
 * listener on the main looper, and each report carries the Call and mCallback along with the
 * payload. mOnResult and mClass must be set before a reply arrives, and mCall before isExecuted or
 * isCancel.
 */
package com.privovio.kotlinbackendlib.OkHttpService

import android.os.Handler
import android.os.Looper
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResultAgain
import com.privovio.kotlinbackendlib.Response.ErrorResponse
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

// 再次取得service的回調，ServiceAgainBaseCallback回調會回some meaning info給使用者
open class GetServiceAgainBase<Param, Result> {
    protected val mHandler = Handler(Looper.getMainLooper())
    protected lateinit var mOnResult: OnServiceResultAgain<Result>
    protected lateinit var mCall: Call
    protected lateinit var mClass: Class<Result>
    /**
     * This single instance is the callback object passed back in every listener report.
     */
    protected val mCallback = ServiceAgainBaseCallback()

    inner class ServiceAgainBaseCallback : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post { mOnResult.onException(call, mCallback, e) }
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                val json = response.body?.string()
                // 先判斷backend是否回傳error errorCode
                val error = parseToErrorResponse(json)

                if (error.error.code != 0) {
                    mHandler.post { mOnResult.onServerError(call, mCallback, error.error) }
                } else {
                    val result = parseToResult(json)

                    // This block runs later on the main looper, outside the try below. Only an
                    // IllegalArgumentException from the listener's own onResponse is turned into
                    // onException here.
                    mHandler.post {
                        try {
                            mOnResult.onResponse(call, mCallback, result)
                        } catch (e: IllegalArgumentException) {
                            mOnResult.onException(call, mCallback, e)
                        }
                    }
                }
            } catch (e: Exception) {
                // This catches Gson parse errors and an mClass that was never set, because
                // parseToResult reads it.
                mHandler.post { mOnResult.onException(call, mCallback, e) }
            }
        }
    }

    open fun setResultEvent(event: OnServiceResultAgain<Result>) {
        mOnResult = event
    }

    /**
     * Does nothing here, so no request is made unless a subclass overrides it.
     */
    open fun startGetServiceAsync(param: Param) {
    }

    fun cancelService() {
        // Returns quietly if no call was ever assigned.
        if (this::mCall.isInitialized) {
            mCall.cancel()
        }
    }

    /**
     * Unlike cancelService, this throws if mCall was never set, and isCancel does the same.
     */
    fun isExecuted(): Boolean {
        return mCall.isExecuted()
    }

    fun isCancel(): Boolean {
        return mCall.isCanceled()
    }

    private fun parseToResult(json: String?): Result {
        val gson = Gson()
        return gson.fromJson(json, mClass)
    }

    private fun parseToErrorResponse(json: String?): ErrorResponse {
        return Gson().fromJson(json, ErrorResponse::class.java)
    }
}
