/*
 * Queues mobileService.updateCustomGroupOrder with an UpdateCustomGroupOrderParam wrapping a map
 * from Long keys to Int values, reading the reply as BaseResponse.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse
import com.privovio.kotlinbackendlib.Tools

class UpdateCustomGroupOrderService : GetServiceBase<UpdateCustomGroupOrderService.UpdateCustomGroupOrderParam, BaseResponse>() {

    data class UpdateCustomGroupOrderParam(val orderMap: HashMap<Long, Int>) {
        /**
         * This map is rebuilt on every read as a new one-entry map whose "ordermap" key holds
         * orderMap converted by Tools.toJson, so later changes to orderMap show in the next read.
         */
        val postParam: HashMap<String, String>
            get() {
                val mapping = HashMap<String, String>()
                mapping["ordermap"] = Tools.toJson(orderMap)
                return mapping
            }
    }

    override fun startGetServiceAsync(param: UpdateCustomGroupOrderParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.updateCustomGroupOrder(param)
        mCall.enqueue(mCallback)
    }
}
