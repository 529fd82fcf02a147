/*
 * Declares the group manager. getData, clearData and isCacheValid deal with the group data it
 * holds. The other calls start server requests whose outcomes go to the single listener given to
 * setListener.
 */
package com.privovio.cunstomgroup.model.group

/**
 * 定義自選股群組資料分析/管理的功能
 *
 */
interface ICustomGroupProvider {

    /**
     * 取回所有群組內容
     *
     * @return 群組清單
     */
    fun getData(): List<CustomGroupData>

    /**
     * 呼叫Api取回後端群組內容
     *
     * 該動作完成後呼叫[OnCustomGroupProviderFinish.onFetchCustomGroupFromServer]
     *
     */
    fun fetchCustomGroupFromServer()

    fun setListener(listener: OnCustomGroupProviderFinish?)
    fun clearData()
    fun isCacheValid(): Boolean
    fun refreshCacheFromServer()
    fun addCustomGroup(docName: String)
    fun deleteCustomGroup(docNo: Int)
    /**
     * Stock edits name the group by docNo and the stock by commKey, unlike the API's
     * CustomGroupData arguments.
     */
    fun addStockInGroup(docNo: Int, commKey: String)
    fun deleteStockInGroup(docNo: Int, commKey: String)
    fun renameCustomGroup(docNo: Int, newDocName: String)
    fun sortCustomGroup(docNoList: List<Int>)
    fun sortStockInGroup(docNo: Int, stockList: List<String>)
    fun transferStockToAnotherGroup(fromNo: Int, toNo: Int, commKey: String)
    fun cancelRemote()
}
