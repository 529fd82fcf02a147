/*
 * Listener the provider reports to when an operation ends. Each completion callback takes a
 * nullable CustomGroupProvider.Error, so one method covers both outcomes.
 */
package com.privovio.cunstomgroup.model.group

/**
 * Provider行為完成Callback
 *
 */
interface OnCustomGroupProviderFinish {

    /**
     * 從後端Server取回自選股群組內容(呼叫[ICustomGroupProvider.fetchCustomGroupFromServer])
     *
     * @param error 錯誤訊息
     */
    fun onFetchCustomGroupFromServer(error: CustomGroupProvider.Error?)
    /**
     * The one callback whose Error argument cannot be null.
     */
    fun onError(error: CustomGroupProvider.Error)
    fun onUpdateCustomGroupCache(error: CustomGroupProvider.Error?)
    fun onAddCustomGroup(error: CustomGroupProvider.Error?)
    fun onAddStockInGroup(error: CustomGroupProvider.Error?)
    fun onDeleteCustomGroup(error: CustomGroupProvider.Error?)
    fun onDeleteStockInGroup(error: CustomGroupProvider.Error?)
    fun onRenameCustomGroup(error: CustomGroupProvider.Error?)
    fun onSortCustomGroup(error: CustomGroupProvider.Error?)
    fun onSortStockInGroup(error: CustomGroupProvider.Error?)
    fun onTransferStockToAnotherGroup(error: CustomGroupProvider.Error?)
}
