/*
 * Declares the backend calls for custom groups. Every call except cancelRemote takes its own
 * OnCustomGroupApiResult, so results go to that request's caller rather than to a stored listener.
 */
package com.privovio.cunstomgroup.model.group

/**
 * 定義自選股後端Api實作功能
 *
 */
interface ICustomGroupApi {

    /**
     * 取回所有自選股群組清單內容
     *
     * @param onResult 成功回傳[OnCustomGroupApiResult.onFetchCustomGroupFromServer]
     */
    fun fetchCustomGroupFromServer(onResult: OnCustomGroupApiResult)

    fun fetchCustomGroupRefreshCache(onResult: OnCustomGroupApiResult)

    fun addCustomGroup(docName: String, onResult: OnCustomGroupApiResult)
    /**
     * Stock edits pass the group's whole CustomGroupData, not a single stock code;
     * transferStockToAnotherGroup passes both groups.
     */
    fun addStockInGroup(newGroupData: CustomGroupData, onResult: OnCustomGroupApiResult)
    fun cancelRemote()
    fun deleteCustomGroup(docNo: Int, onResult: OnCustomGroupApiResult)
    fun deleteStockInGroup(newGroupData: CustomGroupData, onResult: OnCustomGroupApiResult)
    fun renameCustomGroup(docNo: Int, newDocName: String, onResult: OnCustomGroupApiResult)
    fun sortCustomGroup(docNoList: List<Int>, onResult: OnCustomGroupApiResult)
    fun sortStockInGroup(newGroupData: CustomGroupData, onResult: OnCustomGroupApiResult)
    fun transferStockToAnotherGroup(fromGroup: CustomGroupData, toGroup: CustomGroupData, onResult: OnCustomGroupApiResult)
}
