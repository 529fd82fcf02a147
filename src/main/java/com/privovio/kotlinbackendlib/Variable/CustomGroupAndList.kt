/*
 * Named list of item strings under DocNo; docType starts at 5 and order stays null unless the JSON
 * sets them.
 */
package com.privovio.kotlinbackendlib.Variable

import com.google.gson.annotations.SerializedName

class CustomGroupAndList {
    @SerializedName("DocNo")
    var docNo: Int = 0
    @SerializedName("Order")
    var order: Int? = null
    @SerializedName("DocType")
    var docType: Int = 5
    @SerializedName("DocName")
    var docName: String = ""
    @SerializedName("ItemList")
    var stocks: List<String> = ArrayList()
}
