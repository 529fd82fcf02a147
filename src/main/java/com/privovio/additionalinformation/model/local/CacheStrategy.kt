/*
 * Defines the fixed cache spans, each a Calendar field plus an amount that CacheTimeCalculator
 * adds to a save time.
 */
package com.privovio.additionalinformation.model.local

import java.util.Calendar

/**
 * How long fetched history stays in the local cache, one per [com.privovio.additionalinformation.Information.Strategy].
 *
 * @property field the [Calendar] field the span is counted in
 * @property amount the span
 */
sealed class CacheStrategy(val field: Int, val amount: Int) {
    /**
     * Adds zero days, so the expiry equals the save time.
     */
    object Non : CacheStrategy(Calendar.DAY_OF_MONTH, 0)
    object OneDay : CacheStrategy(Calendar.DAY_OF_MONTH, 1)
    object OneWeek : CacheStrategy(Calendar.WEEK_OF_YEAR, 1)
    object OneMonth : CacheStrategy(Calendar.MONTH, 1)
}
