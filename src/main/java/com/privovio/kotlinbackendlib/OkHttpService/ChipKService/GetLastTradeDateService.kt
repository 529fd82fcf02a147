/*
 * Fetches the last trade date from the ChipK backend, returning a process-wide cached value at
 * once when the cache manager holds one and otherwise enqueuing the OkHttp call. When the response
 * arrives, the body is parsed by Gson into rows and the first cell of the last row becomes the
 * result. That result is saved to the cache and then posted through mHandler to mOnResult. Network
 * failures and parse errors are posted to onException instead.
 */
package com.privovio.kotlinbackendlib.OkHttpService.ChipKService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.OkHttpService.Variable.CacheManager
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

/**
 * 接ChipK的API-取得最後一次交易日
 *
 *
 * 最後一次交易日
 */
class GetLastTradeDateService : GetServiceBase<Unit, String>() {

    /**
     * The cache lives in the companion object, so every instance of this service shares it and one
     * successful fetch can answer later starts.
     */
    companion object {
        private val mCacheManager = CacheManager<String>()
    }

    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mCall = BackendService.chipKService.getLastTradeDate()

        val cache = mCacheManager.getCache()
        if (cache != null) {
            // A cache hit is delivered on the calling thread rather than through mHandler, and no
            // request is sent.
            mOnResult.onResponse(cache)
            return
        }

        mCall.enqueue(mCustomCallBack)
    }

    /**
     * Parse response.
     *
     * @param response Response from chipK
     * @return The last trade date
     */
    internal fun parseResponse(response: String?): String {
        // The anonymous TypeToken subclass captures LastDateResponse as a runtime Type for Gson.
        val resultType = object : TypeToken<LastDateResponse>() {

        }.type
        // Example: {"Data":[["d1"],["d2"]]} returns "d2". An empty Data list makes dates[-1]
        // throw, and a null body makes Gson return null. Both exceptions are caught in onResponse
        // and reported through onException.
        val lastDateResponse = Gson().fromJson<LastDateResponse>(response, resultType)
        //ArrayList<ArrayList<String>>, first column of the last row is the last trade date
        return lastDateResponse.dates[lastDateResponse.dates.lastIndex][0]
    }

    /**
     * Response from ChipK for getting last date of update
     */
    private class LastDateResponse {
        /**
         * Rows of the response data, each row starting with a date
         */
        @SerializedName(value = "Data")
        val dates: ArrayList<ArrayList<String>> = arrayListOf()
    }

    /**
     * OkHttp calls this callback off the handler's thread, so each outcome is posted to mHandler
     * before mOnResult sees it.
     */
    private val mCustomCallBack = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post(object : Runnable {
                override fun run() {
                    mOnResult.onException(e)
                }
            })
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                val jsonData = response.body?.string()

                val result = parseResponse(jsonData)

                // The cache is saved before posting, so a start that follows can skip the network.
                mCacheManager.saveCache(result)

                mHandler.post(object : Runnable {
                    override fun run() {
                        mOnResult.onResponse(result)
                    }
                })
            } catch (e: Exception) {
                mHandler.post(object : Runnable {
                    override fun run() {
                        mOnResult.onException(e)
                    }
                })
            }
        }
    }
}
