/*
 * Turns a fetched stock-trend result into a (true, trend) pair and passes any Fuel error through
 * unchanged. It is an RxJava Function, so it can be given to map on an Observable of results.
 */
package android.liqi.com.library.cmoney.client.service

import android.liqi.com.library.cmoney.client.model.AskStockTrend
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.functions.Function

internal object AskForStockTrendMapper : Function<Result<AskStockTrend, FuelError>, Result<Pair<Boolean, AskStockTrend>, FuelError>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(it: Result<AskStockTrend, FuelError>): Result<Pair<Boolean, AskStockTrend>, FuelError> {
        // The two branches infer different Result type arguments, so the whole when is cast back
        // to the declared type, and the annotation silences that unchecked-cast warning.
        return when (it) {
            is Result.Success -> {
                val askStockTrend = it.value
                Result.of { Pair(true, askStockTrend) }
            }
            is Result.Failure -> {
                val error = it.error
                Result.error(error)
            }
        } as Result<Pair<Boolean, AskStockTrend>, FuelError>
    }
}
