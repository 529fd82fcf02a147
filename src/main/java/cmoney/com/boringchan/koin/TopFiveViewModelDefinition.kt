/*
 * Koin definition that builds a TopFiveViewModel around a TopFiveRepository. The repository is
 * resolved from the scope, not taken from caller parameters, and any parameters passed are
 * ignored.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.repositories.TopFiveRepository
import cmoney.com.boringchan.viewModel.TopFiveViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object TopFiveViewModelDefinition : Function2<Scope, DefinitionParameters, TopFiveViewModel> {
    override fun invoke(scope: Scope, it: DefinitionParameters): TopFiveViewModel {
        // TopFiveRepository must already be registered with Koin, or this lookup fails.
        val repo = scope.get<TopFiveRepository>()
        return TopFiveViewModel(repo)
    }

}
