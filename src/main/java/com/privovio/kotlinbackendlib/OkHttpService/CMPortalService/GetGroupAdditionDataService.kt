/*
 * Requests group additional data and, unlike the sibling services, decodes the reply itself with
 * Gson into a map from keys to string lists, posting the outcome to mOnResult through mHandler.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

class GetGroupAdditionDataService :GetServiceBase<Unit ,HashMap<String, ArrayList<String>>>(){

    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)
        mCall= BackendService.cMPortalService.getGroupAdditionalData()
        // customCallBack is enqueued instead of mCallback, so mClass is never set for this
        // service.
        mCall.enqueue(customCallBack)
    }

    // Parses the body into a map itself instead of using mClass, and reports on mHandler
    protected val customCallBack: Callback = object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            // Posting hands the error to mHandler's thread instead of calling mOnResult on the
            // OkHttp callback thread.
            mHandler.post {
                mOnResult.onException(e)
            }
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            val body = response.body
            // With a null body, neither onResponse nor onException of mOnResult is called.
            if (body != null) {
                val jsonString = body.string()
                if (jsonString != null){
                    // Any parse error, such as malformed JSON, is caught and reported through
                    // onException rather than thrown out of the OkHttp callback.
                    try {
                        val jsonObject = parseJson(jsonString)
                        mHandler.post {
                            mOnResult.onResponse(jsonObject)
                        }
                    }catch (e:Exception){
                        mHandler.post {
                            mOnResult.onException(e)
                        }
                    }
                }
            }
        }

        private fun parseJson(jsonString: String): HashMap<String, ArrayList<String>> {
            // The anonymous TypeToken keeps the full generic type, which a plain class literal
            // would lose to erasure.
            val type = object : TypeToken<HashMap<String, ArrayList<String>>>() {}.type
            return Gson().fromJson(jsonString, type)
        }


    }

}
