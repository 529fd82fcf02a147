/*
 * Requests a user's voting history asynchronously and delivers it to mOnResult as an array of
 * GuessBullBearHistory. startGetServiceAsync first runs the base setup, then sets the target type
 * mClass, builds mCall from the param and enqueues it with customCallBack. The callback parses the
 * body, reports a nonzero error code as a server error and otherwise converts the JSON into the
 * array. Every outcome is posted through mHandler rather than reported on the network callback
 * thread.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.ImageModule.PermissionException
import com.privovio.kotlinbackendlib.OkHttpService.CMPortalService.variable.GuessBullBearHistory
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
 * 取得使用者歷史投票紀錄服務
 */
class GetPersonActivityHistoryService: GetServiceBase<GetPersonActivityHistoryParam, Array<GuessBullBearHistory>>() {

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

                // Only a JSON object can be an error envelope, so an array body skips this check
                // and goes straight to the array parse.
                if(responseObject.isJsonObject){
                    //先判斷是不是錯誤response
                    val errorResponse = gson.fromJson(responseObject, ErrorResponse::class.java)
                    if(errorResponse.error.code != 0){
                        mHandler.post{
                            mOnResult.onServerError(errorResponse.error)
                        }
                        return
                    }
                }

                // A JSON null body makes Gson return null, which is rethrown as a
                // JsonSyntaxException so the catch below reports it through onException.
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
     * 開啟getService
     * @param param 參數
     */
    @Throws(PermissionException::class, IOException::class)
    override fun startGetServiceAsync(param: GetPersonActivityHistoryParam) {
        super.startGetServiceAsync(param)
        // mClass must be set before enqueue, because customCallBack reads it when the response
        // arrives.
        mClass = Array<GuessBullBearHistory>::class.java
        mCall = BackendService.cMPortalService.getPersonActivityHistory(param)
        mCall.enqueue(customCallBack)
    }
}
