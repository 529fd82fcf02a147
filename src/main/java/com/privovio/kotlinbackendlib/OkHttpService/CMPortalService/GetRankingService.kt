/*
 * Fetches the bull/bear ranking list asynchronously and hands it to mOnResult as an array of
 * GuessBullBearRankInfo. startGetServiceAsync runs the base setup and sets the target type in
 * mClass, then builds mCall from GetRankingParam and enqueues it with customCallBack. On a
 * response, an object body with a nonzero error code goes to onServerError. Any other body is
 * parsed into the array. Failures and parse errors go to onException, and every callback is posted
 * through mHandler.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable.GuessBullBearRankInfo
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.ErrorResponse
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * 取得多空排行榜Service
 */
class GetRankingService: GetServiceBase<GetRankingParam, Array<GuessBullBearRankInfo>>() {

    /**
     * 客製化的callback
     */
    private val customCallBack = object : Callback{
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post {
                mOnResult.onException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            val jsonString = response.body?.string()

            val parser = JsonParser()
            try {
                val responseObject = parser.parse(jsonString)
                val gson = Gson()

                if(responseObject.isJsonObject){
                    //先判斷是不是錯誤response
                    val errorResponse = gson.fromJson(responseObject, ErrorResponse::class.java)
                    // A code of 0 means the object was not an error envelope, so parsing continues
                    // below.
                    if(errorResponse.error.code != 0){
                        mHandler.post{
                            mOnResult.onServerError(errorResponse.error)
                        }
                        return
                    }
                }

                // An empty JSON array yields an empty, non-null array and is reported as a normal
                // response. A null result is turned into an exception instead.
                val responseClass = gson.fromJson(responseObject, mClass)
                if (responseClass != null){
                    mHandler.post{
                        mOnResult.onResponse(responseClass)
                    }
                }
                else{
                    throw JsonSyntaxException("沒有可解析的資料")
                }
            }catch (jse: JsonSyntaxException){
                mHandler.post{
                    mOnResult.onException(jse)
                }
            }
        }
    }

    /**
     * 開啟 getService
     * @param param 參數
     */
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetRankingParam) {
        super.startGetServiceAsync(param)
        // The type is assigned before the call is enqueued because the callback reads mClass.
        mClass = Array<GuessBullBearRankInfo>::class.java
        mCall = BackendService.cMPortalService.getRanking(param)
        mCall.enqueue(customCallBack)
    }

}
