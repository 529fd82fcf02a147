/*
 * Holds a table that Gson fills from the JSON keys Title and Data, and extracts one column by its
 * title.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.google.gson.annotations.SerializedName

class DtnoResponse {
    @SerializedName("Title")
    val title: ArrayList<String> = ArrayList()

    @SerializedName("Data")
    val data: ArrayList<ArrayList<String>> = ArrayList()


    /**
     * Returns the first index with an exactly matching title, or -1 when there is none.
     */
    private fun getKeyPosition(targetTitle: String): Int{
        for(index in 0 until title.size){
            if(title[index] == targetTitle){
                return index
            }
        }
        return -1
    }

    /**
     * For example, with title ["A","B"] and data [["1","2"],["3","4"]], the key "B" gives
     * ["2","4"], and an unknown key gives an empty list. Every row needs an entry at the found
     * index.
     */
    fun getColumnByKey(targetTitle: String): ArrayList<String>{
        val keyPosition = getKeyPosition(targetTitle)
        if(keyPosition == -1){
            return ArrayList()
        }
        val return_list = ArrayList<String>()
        data.forEach {
            return_list.add(it[keyPosition])
        }
        return return_list
    }
}
