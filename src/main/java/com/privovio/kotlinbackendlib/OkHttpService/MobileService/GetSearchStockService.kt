/*
 * Searches stocks by a query string and parses the raw body itself with Gson into a list of
 * StockInfo, instead of using mClass and mCallback; every outcome is posted through mHandler to
 * mOnResult.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Variable.StockInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class GetSearchStockService : GetServiceBase<String, ArrayList<StockInfo>>() {

    private val mCustomCallBack = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post {
                mOnResult.onException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {

            try {
                val body = response.body
                val res = body?.string()

                // A TypeToken keeps the ArrayList<StockInfo> generic type at runtime, which a
                // plain class literal would lose.
                val type = object : TypeToken<ArrayList<StockInfo>>() {}.type
                // Declared non-null so an empty or "null" body ends up in onException
                val list: ArrayList<StockInfo> = Gson().fromJson(res, type)
                mHandler.post {
                    mOnResult.onResponse(list)
                }
            } catch (e: Exception) {
                mHandler.post {
                    mOnResult.onException(e)
                }
            }
        }
    }

    override fun startGetServiceAsync(param: String) {
        super.startGetServiceAsync(param)
        mCall = BackendService.mobileService.getSearchStock(param)
        mCall.enqueue(mCustomCallBack)
    }
}
