package com.privovio.cunstomgroup.recyclerview.search

/**
 * 熱門搜尋推薦
 */
public data class HotSearchEntry(
    val name: String,
    val key: String,
    val rank: Int,
    val marketType:Int = 0
)
