/*
 * Handles OkHttp replies whose JSON wraps an error object around a Data table of string rows. The
 * body is parsed first as ErrorResponse, and only when its code is 0 is it parsed again into
 * DataTable, whose rows the subclass turns into Result. Every outcome reaches mOnResult through
 * mHandler.post.
 */
package com.privovio.kotlinbackendlib.OkHttpService

import com.privovio.kotlinbackendlib.Response.ErrorResponse
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList

// backend新的資料格式，最外層包了一層error資訊，所以繼承此類別來再次解析
abstract class GetDataTableServiceBase<Param, Result> : GetServiceBase<Param, Result>() {
    protected val mDataTableCallback = object : Callback {
        override fun onFailure(call: Call, e: IOException) {
            mHandler.post {
                mOnResult.onException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            try {
                // The body can be read only once, so this one string feeds both parses.
                val json = response.body?.string()

                val error = parseToErrorResponse(json)

                // A missing body makes Gson return null, so this access throws and the catch below
                // reports it through onException.
                if (error.error.code != 0) {
                    mHandler.post {
                        mOnResult.onServerError(error.error)
                    }
                } else {
                    val dataTable = parseDataTable(json)
                    // Only the Data rows are handed to the subclass, not the error wrapper.
                    val result = dataTableConvertToResult(dataTable.Data)
                    mHandler.post {
                        mOnResult.onResponse(result)
                    }
                }
            } catch (e: Exception) {
                mHandler.post {
                    mOnResult.onException(e)
                }
            }
        }
    }

    protected fun parseDataTable(json: String?): DataTable {
        val dataTableType = object : TypeToken<DataTable>() {}.type
        return Gson().fromJson(json, dataTableType)
    }

    private fun parseToErrorResponse(json: String?): ErrorResponse {
        return Gson().fromJson(json, ErrorResponse::class.java)
    }

    // 再把dataTable型態資料轉換成result
    protected abstract fun dataTableConvertToResult(dataTable: ArrayList<ArrayList<String>>): Result

    /**
     * If the JSON has no Data key, Data stays the empty list from its initializer, because Gson
     * builds this class through its no-argument constructor.
     */
    protected class DataTable {
        @SerializedName("Data")
        val Data = arrayListOf<ArrayList<String>>()
    }

}
