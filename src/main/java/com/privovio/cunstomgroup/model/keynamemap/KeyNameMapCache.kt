package com.privovio.cunstomgroup.model.keynamemap

import com.privovio.cunstomgroup.model.search.room.StockSourceType
import java.util.Calendar
import java.util.Locale

/**
 * Key name map resource cache data
 */
data class KeyNameMapCache(
    /**
     * 資料的來源
     */
    val sourceType: StockSourceType,
    /**
     * Key name map 的資料
     */
    val value: Map<String, Pair<String, String>> = emptyMap(),
    /**
     * 資料過期時間
     */
    val expiredTime: Long = Calendar.getInstance(Locale.TAIWAN).apply {
        add(Calendar.MINUTE, VALID_TIME_RANGE_MINUTE)
    }.timeInMillis
) {
    // Built once from expiredTime so isValid only compares, without recomputing the expiry.
    private val expiredCalendar = Calendar.getInstance(Locale.TAIWAN).apply {
        timeInMillis = expiredTime
    }

    /**
     * @param currentSourceType 最新的 stock source type
     * @return 是否需要重新取得資料(來源不同或已過期)
     */
    fun isValid(currentSourceType: StockSourceType): Boolean {
        // 來源不符合
        if (currentSourceType != sourceType) {
            // A different source forces a refetch regardless of time, since the cache holds one
            // source only.
            return true
        }

        val now = Calendar.getInstance(Locale.TAIWAN)
        // Expired only strictly after the expiry instant; with 20 minutes, data fetched at 10:00
        // is reused until just after 10:20.
        return now.after(expiredCalendar)
    }

    companion object {
        const val VALID_TIME_RANGE_MINUTE = 20
    }
}
