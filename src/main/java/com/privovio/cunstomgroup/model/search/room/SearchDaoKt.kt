@file:JvmName("SearchDaoKt")

package com.privovio.cunstomgroup.model.search.room

/**
 * 搜尋紀錄最多存取 N 筆資料
 */
const val SEARCH_HISTORY_LIMIT = 50
