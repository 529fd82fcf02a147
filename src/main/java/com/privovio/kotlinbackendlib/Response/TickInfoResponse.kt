/*
 * Holds the tick records and market-closed flag from one JSON reply.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.TickInfo
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class TickInfoResponse : BaseResponse() {
    /**
     * Stays null when the reply has no TickInfoSet key.
     */
    @SerializedName("TickInfoSet")
    var allTickData: ArrayList<TickInfo>? = null
    @SerializedName("IsMarketClosed")
    var isMarketClosed: Boolean = false
}
