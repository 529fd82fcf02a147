/*
 * Builds a SearchBrokerageViewModel by resolving its DtnoRepository from the Koin scope at
 * creation time.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.repositories.DtnoRepository
import cmoney.com.boringchan.viewModel.SearchBrokerageViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SearchBrokerageViewModelDefinition: Function2<Scope, DefinitionParameters, SearchBrokerageViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SearchBrokerageViewModel {
        // The repository is looked up by class alone, with no qualifier or parameters, so it must
        // be resolvable from this scope.
        val repository = scope.get<DtnoRepository>(DtnoRepository::class, null, null)
        return SearchBrokerageViewModel(dtnoRepository = repository)
    }
}
