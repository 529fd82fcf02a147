package com.privovio.cunstomgroup.page.adddialog

import com.privovio.cunstomgroup.model.group.CustomGroupData

/**
 * 記錄點選的結果
 */
interface IAddEntryToCustomGroup {
    /**
     * 點選要添加到哪一個群組
     * @param isFromHistory 是否從最近瀏覽過來
     * @param docNo 群組編號
     * @param commKey 商品編號
     * @param commName 商品名稱
     * @param marketType 商品類型
     */
    fun addEntryToCustomGroup(
        isFromHistory: Boolean,
        docNo: Int,
        commKey:String,
        commName: String,
        marketType: Int
    )

    /**
     * 由 Activity 提供當前最新的群組資料
     */
    fun getCustomGroupData(): List<CustomGroupData>
}
