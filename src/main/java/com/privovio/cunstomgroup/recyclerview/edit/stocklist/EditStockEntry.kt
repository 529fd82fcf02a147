package com.privovio.cunstomgroup.recyclerview.edit.stocklist

/**
 * 分組編輯中，股票列表資料
 */
data class EditStockEntry(
    val key: String,
    val name: String
)
