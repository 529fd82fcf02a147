package com.privovio.cunstomgroup.recyclerview.transgerdialog

/**
 * 用來存放 transfer dialog 中的每個 loader item data
 * @property docNo 每個自選股票顯示的 index
 * @property groupName 每個自選股票名稱
 * @property isSelected 記錄選取狀態, 等到選取時, 要再把狀態改成true
 * @property isFrom 是4來源或4目標自選股
 */
data class TransferEntryChoose(
    val docNo: Int,
    val groupName: String,
    var isSelected: Boolean,
    val canSelect: Boolean,
    val isFrom: Boolean
)
