/*
 * Base for one-shot OkHttp requests. A subclass's startGetServiceAsync sets mClass and mCall, then
 * enqueues mCallback. The caller registers a listener through setResultEvent. The callback first
 * checks the reply as an ErrorResponse, then parses it into mClass, and posts every outcome to the
 * main looper.
 */
package com.privovio.kotlinbackendlib.OkHttpService

import android.os.Handler
import android.os.Looper
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.Variable.OnServiceResult
import com.privovio.kotlinbackendlib.Response.ErrorResponse
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

open class GetServiceBase<Param, Result> {

    val mHandler = Handler(Looper.getMainLooper())
    /**
     * setResultEvent must run before any callback fires, since reading this lateinit field earlier
     * throws.
     */
    lateinit var mOnResult: OnServiceResult<Result>
        protected set
    lateinit var mClass: Class<Result>
        protected set
    protected lateinit var mCall: Call
    protected val mCallback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post {
                mOnResult?.onException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // 在 onResponse 時，用 response 做判斷

            try {
                // The body is read into a single string because an OkHttp body can be consumed
                // only once, and both parses reuse this string.
                val responseString: String? = response.body?.string()

                val errorResponse = this@GetServiceBase.parseToErrorResponse(responseString)

                // A code of 0 means success. A reply with code 5, for example, goes to
                // onServerError and never reaches onResponse.
                if(errorResponse.error.code != 0) {
                    mHandler.post {
                        mOnResult?.onServerError(errorResponse.error)
                    }
                    return
                }

                val returnResult = this@GetServiceBase.parseToResult(responseString)

                mHandler.post {
                    // Only an IllegalArgumentException thrown by the listener's own onResponse is
                    // rerouted to onException.
                    try {
                        mOnResult?.onResponse(returnResult)
                    }
                    catch (e: IllegalArgumentException) {
                        mOnResult?.onException(e)
                    }
                }
            }
            catch (e: Exception) {
                // Reading or parsing failures on the OkHttp thread are reported here as
                // exceptions, not as server errors.
                mHandler.post {
                    mOnResult?.onException(e)
                }
            }

        }

    }

    @Throws(PermissionException::class, IOException::class)
    open fun startGetServiceAsync(param: Param) {
    }

    open fun setResultEvent(event: OnServiceResult<Result>) {
        this.mOnResult = event
    }

    fun cancelService() {
        // Does nothing if no call was built yet.
        if(this::mCall.isInitialized) mCall.cancel()
     }

    /**
     * Unlike cancelService, this reads mCall without an initialization check, so call it only
     * after the request has started.
     */
    fun isExecuted(): Boolean {
        return mCall.isExecuted()
    }

    fun isCancel(): Boolean {
        return mCall.isCanceled()
    }

    internal fun parseToResult(json: String?): Result {
        val newGson = Gson()
        return newGson.fromJson(json, mClass)
    }

    private fun parseToErrorResponse(json: String?): ErrorResponse {
        val newGson = Gson()
        return newGson.fromJson(json, ErrorResponse::class.java)
    }
}
