/*
 * Adds index tick data and a market-closed flag to the base response, and makes the object
 * copyable through clone.
 */
package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.TickInfoSet
import com.google.gson.annotations.SerializedName

class IndexTickInfoResponse : BaseResponse(), Cloneable {

    /**
     * Null rather than empty when the JSON omits it, so check it before iterating.
     */
    @SerializedName("TickInfoSet")
    var tickInfoSet: ArrayList<TickInfoSet>? = null

    @SerializedName("IsMarketClosed")
    var isMarketClosed: Boolean = false

    /**
     * Delegates to super.clone() and casts the result; declaring Cloneable lets Object.clone
     * proceed.
     */
    @Throws(CloneNotSupportedException::class)
    public override fun clone(): IndexTickInfoResponse {
        return super.clone() as IndexTickInfoResponse
    }
}
