/*
 * Holds a table reply as column names plus string rows, and transformTo rebuilds it as an array of
 * objects under one key so Gson can map it to a typed class.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.annotations.SerializedName

class ColumnRowResponse {
    @SerializedName("Columns")
    var columns: ArrayList<String>? = null

    @SerializedName("Rows")
    var rows: ArrayList<ArrayList<String>>? = null


    fun <Result: Any> transformTo(type: Class<Result>, headParseKey:String) : Result? {
        if (rows == null || columns == null) {
            return null
        }

        val array = JsonArray()
        for (rowIndex in rows!!.indices) {
            val rowObject = JsonObject()
            // Each row needs at least as many cells as there are columns, or indexing throws;
            // extra cells are dropped, and a repeated column name keeps the last value.
            for (columnIndex in columns!!.indices) {
                rowObject.add(
                    columns!![columnIndex],
                    JsonPrimitive(rows!![rowIndex][columnIndex])
                )
            }
            array.add(rowObject)
        }

        val rootObject = JsonObject()
        // For example, columns [A,B], rows [[1,2]] and key Items give
        // {"Items":[{"A":"1","B":"2"}]}.
        rootObject.add(
            headParseKey,
            array
        )

        return Gson().fromJson(rootObject, type)
    }
}
