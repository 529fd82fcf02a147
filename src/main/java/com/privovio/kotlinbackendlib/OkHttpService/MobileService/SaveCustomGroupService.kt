/*
 * Queues a save of one custom group: its name, number and list of strings are packed into
 * SaveCustomGroupParam and passed as one object to mobileService.saveCustomGroupStockList, with
 * the reply read as BaseResponse by mCallback.
 */
package com.privovio.kotlinbackendlib.OkHttpService.MobileService

import com.privovio.kotlinbackendlib.BackendService.BackendService
import com.privovio.kotlinbackendlib.OkHttpService.GetServiceBase
import com.privovio.kotlinbackendlib.Response.BaseResponse

class SaveCustomGroupService : GetServiceBase<SaveCustomGroupService.SaveCustomGroupParam, BaseResponse>() {
    class SaveCustomGroupParam {
        var customGroupList: ArrayList<String> = ArrayList()
        var customGroupNo = 0
        var customGroupName = ""

        constructor(groupName: String, groupNo: Int, stockList: ArrayList<String>) {
            customGroupName = groupName
            customGroupNo = groupNo
            // Stores the caller's list itself, not a copy, so later edits to that list show in the
            // param.
            customGroupList = stockList
        }
    }

    override fun startGetServiceAsync(param: SaveCustomGroupParam) {
        super.startGetServiceAsync(param)
        mClass = BaseResponse::class.java
        mCall = BackendService.mobileService.saveCustomGroupStockList(param)
        mCall.enqueue(mCallback)
    }
}
