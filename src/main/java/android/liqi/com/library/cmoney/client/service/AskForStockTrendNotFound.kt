/*
 * Returns a (false, null) pair, the not-found counterpart of the (true, trend) pair built by
 * AskForStockTrendMapper.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.AskStockTrend

internal object AskForStockTrendNotFound : () -> Pair<Boolean, AskStockTrend?> {
    override fun invoke(): Pair<Boolean, AskStockTrend?> {
        return Pair(false, null)
    }
}
