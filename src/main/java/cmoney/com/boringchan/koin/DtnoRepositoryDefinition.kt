/*
 * Koin definition that pulls the RealTimeAfterMarketServiceCase from the scope and passes it to
 * the DtnoRepository constructor, so that service must be registered wherever this definition is
 * resolved.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.repositories.DtnoRepository
import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object DtnoRepositoryDefinition : Function2<Scope, DefinitionParameters, DtnoRepository> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): DtnoRepository {
        // Resolved each time this definition runs; under the single() registration that happens
        // only once per Koin container.
        val realTimeAfterMarketServiceCase = scope.get<RealTimeAfterMarketServiceCase>()
        return DtnoRepository(
            realTimeAfterMarketServiceCase
        )
    }
}
