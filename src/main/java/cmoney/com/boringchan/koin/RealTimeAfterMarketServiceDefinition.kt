package cmoney.com.boringchan.koin

import cmoney.com.boringchan.service.RealTimeAfterMarketServiceCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Koin definition for the after-market service; it takes no parameters and resolves its
 * RealTimeAfterMarketWeb from the scope.
 */
object RealTimeAfterMarketServiceDefinition : Function2<Scope, DefinitionParameters, RealTimeAfterMarketServiceCase> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RealTimeAfterMarketServiceCase {
        // RepositoryModuleDefinitions registers this as Single, so this constructor runs once per
        // module lifetime.
        return RealTimeAfterMarketServiceCase(scope.get())
    }
}
