/*
 * Koin definition that creates a new ShortPriceVolumeViewModel on every call. It ignores the scope
 * and any parameters.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.ShortPriceVolumeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ShortPriceVolumeViewModelDefinition : Function2<Scope, DefinitionParameters, ShortPriceVolumeViewModel> {
    override fun invoke(scope: Scope, it: DefinitionParameters): ShortPriceVolumeViewModel {
        return ShortPriceVolumeViewModel()
    }

}
