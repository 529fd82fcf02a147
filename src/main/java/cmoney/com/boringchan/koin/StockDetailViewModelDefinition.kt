/*
 * Koin definition that returns a new StockDetailViewModel from its no-argument constructor,
 * reading neither the scope nor any parameters.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.StockDetailViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object StockDetailViewModelDefinition : Function2<Scope, DefinitionParameters, StockDetailViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StockDetailViewModel {
        return StockDetailViewModel()
    }
}
