/*
 * Merges a count result and a boolean result into one AskStockTrend. The pair's first item
 * supplies the amount and the second supplies the isAsked flag. Neither input's FuelError reaches
 * the output.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.AskStockTrend
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.success
import io.reactivex.functions.Function

internal object AskStockTrendInfoMapper : Function<Pair<Result<Int, FuelError>, Result<Boolean, FuelError>>, Result<AskStockTrend, FuelError>> {
    // Failed parts keep their defaults (0 / false)
    override fun apply(it: Pair<Result<Int, FuelError>, Result<Boolean, FuelError>>): Result<AskStockTrend, FuelError> {
        // Example: (Success(5), Failure) gives AskStockTrend(5, false), and (Failure,
        // Success(true)) gives AskStockTrend(0, true).
        return Result.of<AskStockTrend, FuelError> {
            var amount = 0
            var isAsked = false
            // success runs its block only for a Success value, so a Failure leaves the default in
            // place.
            it.first.success {
                amount = it
            }
            it.second.success {
                isAsked = it
            }
            AskStockTrend(amount, isAsked)
        }
    }
}
