/*
 * Loads all custom groups and then the stock list of each group, using blocking OkHttp calls
 * inside getRequestResult. It merges them into one CustomGroupInfo. mErrorCode records which stage
 * failed, and startCall and parseJson turn each raw call into a typed object.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.AsyncTaskImplement.AsyncTaskBase
import com.privovio.kotlinbackendlib.AsyncTaskImplement.AsyncTaskFinishEvent
import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.Response.GetCustomGroupResponse
import com.privovio.kotlinbackendlib.Response.GetCustomGroupStockListResponse
import com.privovio.kotlinbackendlib.Variable.CustomGroup
import com.google.gson.Gson
import okhttp3.Call

class GetAllCustomGroupService(finishEvent: AsyncTaskFinishEvent<CustomGroupInfo>): AsyncTaskBase<Unit,Unit,GetAllCustomGroupService.CustomGroupInfo>(finishEvent) {
    class CustomGroupInfo{
        var customGroup: ArrayList<CustomGroup>? = null
        /**
         * Maps each customGroupNo to its stock list. A group whose list request failed has no
         * entry here.
         */
        var customGroupList: HashMap<Int, ArrayList<String>>? = null
    }
    override fun getRequestResult(): CustomGroupInfo {
        val customGroupInfo = CustomGroupInfo()
        // A missing body or null parse result sets mErrorCode to 1 and returns an info whose two
        // fields are both null.
        val customGroupResponse = startCall(BackendService.mobileService.getCustomGroup(),GetCustomGroupResponse::class.java)
        if(customGroupResponse != null){
              customGroupInfo.customGroup = customGroupResponse.customGroupList
              customGroupInfo.customGroupList = HashMap()
              // One request runs per group, strictly one after another. A failure sets mErrorCode
              // to 2 but the loop continues, so later groups still fill the map while the code
              // stays 2.
              customGroupResponse.customGroupList.forEach{
                  val customGroupStockListResponse = startCall(BackendService.mobileService.getCustomGroupStockList(it.customGroupNo),GetCustomGroupStockListResponse::class.java)
                  if (customGroupStockListResponse != null) {
                      customGroupInfo.customGroupList!![it.customGroupNo] = customGroupStockListResponse.stockList
                  }else{
                      mErrorCode = 2
                  }
              }

        }else{
            mErrorCode = 1
        }

        return customGroupInfo
    }

    private fun<Result> startCall(call : Call, resultClass: Class<Result>): Result? {
        // Blocks the calling thread until the reply arrives. It throws IOException if the call
        // fails, and nothing here catches it.
        val backendResponse = call.execute()
        // The body can be read only once, so it is kept as a string before parsing.
        var responseString = backendResponse.body?.string()
        responseString?.let{
            val responseInfo = parseJson(it, resultClass)
            return responseInfo
        }
        return null
    }

    private fun<Result> parseJson(json : String,parseClass:Class<Result>): Result? {
        val gson = Gson()
        // A new Gson is built for each call. An empty body string parses to null, which the caller
        // treats as a failure.
        return gson.fromJson(json, parseClass)
    }
}
