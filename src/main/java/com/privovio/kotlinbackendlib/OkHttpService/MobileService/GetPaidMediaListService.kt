/*
 * Fetches a page of paid media and decodes the JSON array with its own OkHttp callback in place of
 * the base mCallback. mClass is never set here; because the reply is a generic list, a TypeToken
 * supplies the element type. Results and errors are both posted through mHandler.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.GetPaidMediaListResponse
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class GetPaidMediaListService : GetServiceBase<GetPaidMediaListService.GetPaidMediaListParam, ArrayList<GetPaidMediaListResponse>>() {
    /**
     * Both paths post to mHandler, so mOnResult runs there and not on the OkHttp callback thread.
     */
    private val mCustomCallBack = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post {
                mOnResult.onException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // Any exception from reading or parsing the body is caught and posted to onException.
            try {
                val gson = Gson()
                val s = response.body?.string()
                // TypeToken keeps the ArrayList element type that erasure would otherwise drop, so
                // the items decode as GetPaidMediaListResponse.
                val type = object : TypeToken<ArrayList<GetPaidMediaListResponse>>() {}.type
                val getPaidMediaListResponse = gson.fromJson<ArrayList<GetPaidMediaListResponse>>(s, type)
                mHandler.post {
                    mOnResult.onResponse(getPaidMediaListResponse)
                }
            } catch (ex: Exception) {
                mHandler.post {
                    mOnResult.onException(ex)
                }
            }
        }
    }

    override fun startGetServiceAsync(param: GetPaidMediaListParam) {
        super.startGetServiceAsync(param)
        mCall = BackendService.mobileService.getPaidMediaList(param)
        mCall.enqueue(mCustomCallBack)
    }

    class GetPaidMediaListParam(val skipCount: Int, val fetchCount: Int) {
        /**
         * Builds the query text, e.g. skipCount 20 and fetchCount 10 give
         * "skipCount=20&fetchCount=10".
         */
        val getParam = "skipCount=$skipCount&fetchCount=$fetchCount"
    }
}
