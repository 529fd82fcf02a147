/*
 * Computes cache expiry times from a save time and a CacheStrategy.
 */
package com.privovio.additionalinformation.util

import com.privovio.additionalinformation.model.local.CacheStrategy
import java.util.Calendar

/**
 * Works out until when a cache saved at a given time stays valid.
 */
class CacheTimeCalculator {

    /**
     * [nowTime] moved forward by the strategy's span; [CacheStrategy.Non] gives [nowTime] itself,
     * which is already expired.
     */
    fun getExpiredTime(nowTime: Calendar, strategy: CacheStrategy): Calendar {
        // Cloned so the caller's nowTime is left unchanged; add then rolls the date over, for
        // example 31 January plus OneMonth gives the last day of February.
        val expiredTime = nowTime.clone() as Calendar
        expiredTime.add(strategy.field, strategy.amount)
        return expiredTime
    }
}
