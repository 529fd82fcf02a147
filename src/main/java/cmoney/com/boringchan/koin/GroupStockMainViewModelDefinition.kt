/*
 * Supplies a Koin definition function that builds a GroupStockMainViewModel with no dependencies.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.GroupStockMainViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GroupStockMainViewModelDefinition : Function2<Scope, DefinitionParameters, GroupStockMainViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): GroupStockMainViewModel {
        // Scope and parameters are ignored, so each call constructs a new instance.
        return GroupStockMainViewModel()
    }
}
