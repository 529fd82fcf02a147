/*
 * Koin definition that resolves the RealTimeAfterMarketServiceCase from the scope and passes it to
 * the TopFiveRepository constructor; no injection parameters are read.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.repositories.TopFiveRepository
import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TopFiveRepositoryDefinition : Function2<Scope, DefinitionParameters, TopFiveRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TopFiveRepository {
        // Runs on every request because the module registers this with factory(), but under the
        // single() registration it returns the same service instance each time.
        val realTimeAfterMarketServiceCase = scope.get<RealTimeAfterMarketServiceCase>()
        return TopFiveRepository(
            realTimeAfterMarketServiceCase
        )
    }
}
