/*
 * Wraps the BasicInfo array of a response. Each entry holds a commodity key, previous close,
 * changes and date, all as raw strings.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class GetLastestBasicInfoResponse : BaseResponse() {

    /**
     * Stays an empty list when the key is absent.
     */
    @SerializedName("BasicInfo")
    var basicInfo: List<BasicInfo> = ArrayList()

    class BasicInfo {
        @SerializedName("Commkey")
        val commKey = ""

        @SerializedName("PreClosePrice")
        val preClosePrice = ""

        @SerializedName("QuoteChange")
        val quoteChange = ""

        @SerializedName("PriceChange")
        val priceChange = ""

        @SerializedName("Date")
        val date = ""
    }

}
