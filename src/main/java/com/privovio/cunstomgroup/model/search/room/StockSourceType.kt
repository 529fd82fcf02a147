/*
 * Data sources a search history row can belong to, stored by name.
 */
package com.privovio.cunstomgroup.model.search.room

/**
 * 多資料源的情況一併存入資料源
 */
enum class StockSourceType{
    TW, US
}
