/*
 * Definition lambda that resolves a RealTimeAfterMarketWeb from the current scope and wraps it in
 * a new RealTimeAfterMarketServiceCase. Its DefinitionParameters are not read.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase
import com.privovio.backend2.realtimeaftermarket.service.RealTimeAfterMarketWeb
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal val realTimeAfterMarketServiceCaseDefinition: Scope.(DefinitionParameters) -> RealTimeAfterMarketServiceCase = {
    val realTimeAfterMarketWeb = get<RealTimeAfterMarketWeb>()
    RealTimeAfterMarketServiceCase(realTimeAfterMarketWeb)
}
