/*
 * Callbacks the API layer reports through. Most echo the request data with an isSuccess flag.
 * onAddCustomGroup instead returns a docNo and name with no flag, and the fetch and cache calls
 * return full group lists. onError names the failing API with a CustomGroupProvider.ErrorCode and
 * an optional cause.
 */
package com.privovio.cunstomgroup.model.group

interface OnCustomGroupApiResult {
    fun onFetchCustomGroupFromServer(groupData: List<CustomGroupData>)
    fun onError(api: CustomGroupApi.API, code: CustomGroupProvider.ErrorCode, error: Throwable?)
    fun onUpdateCustomGroupCache(groupData: List<CustomGroupData>)
    fun onAddCustomGroup(docNo: Int, docName: String)
    fun onAddStockInGroup(isSuccess: Boolean, newData: CustomGroupData)
    fun onDeleteCustomGroup(isSuccess: Boolean, docNo: Int)
    fun onDeleteStockInGroup(isSuccess: Boolean, newData: CustomGroupData)
    fun onRenameCustomGroup(isSuccess: Boolean, docNo: Int, newDocName: String)
    fun onSortCustomGroup(isSuccess: Boolean, docNoList: List<Int>)
    fun onSortStockInGroup(isSuccess: Boolean, newData: CustomGroupData)
    fun onTransferStockToAnotherGroup(isSuccess: Boolean, fromData: CustomGroupData, toData: CustomGroupData)
}
