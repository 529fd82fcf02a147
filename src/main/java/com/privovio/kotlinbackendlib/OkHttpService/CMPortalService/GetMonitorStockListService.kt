/*
 * Requests the monitor stock lists with no input and has the base class callback decode them into
 * the nested GetMonitorStockListResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.CMPortalService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class GetMonitorStockListService : GetServiceBase<Unit, GetMonitorStockListService.GetMonitorStockListResponse>() {


    override fun startGetServiceAsync(param: Unit) {
        super.startGetServiceAsync(param)

        // Set before enqueue, as in the sibling services.
        mClass = GetMonitorStockListResponse::class.java
        mCall = BackendService.cMPortalService.getMonitorStockList()
        mCall.enqueue(mCallback)
    }


    /**
     * Gson fills these fields by their serialized names; each list stays null when its key is
     * absent from the reply.
     */
    class GetMonitorStockListResponse {

        @SerializedName("DayTrade")
        var dayTrade: ArrayList<String>? = null

        @SerializedName("TseAndOtc")
        var tseAndOtc: ArrayList<String>? = null

        @SerializedName("StockFutures")
        var stockFutures: ArrayList<String>? = null
    }

}
