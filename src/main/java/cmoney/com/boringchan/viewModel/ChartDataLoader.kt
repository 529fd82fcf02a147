/*
 * Declares the function type that turns a K-chart type and an index code into an Observable of
 * chart-JSON results.
 */
package cmoney.com.boringchan.viewModel

import cmoney.com.boringchan.utils.Enums
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import io.reactivex.Observable

typealias HISTORY_DATA_CHART = (Enums.KChartType, String) -> Observable<Result<String, FuelError>>
