/*
 * Koin definition that creates a new LongPriceVolumeViewModel on every call. It ignores both the
 * scope and any parameters passed in.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.LongPriceVolumeViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object LongPriceVolumeViewModelDefinition : Function2<Scope, DefinitionParameters, LongPriceVolumeViewModel> {
    override fun invoke(scope: Scope, it: DefinitionParameters): LongPriceVolumeViewModel {
        return LongPriceVolumeViewModel()
    }

}
