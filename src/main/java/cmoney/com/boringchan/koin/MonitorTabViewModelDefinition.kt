/*
 * Supplies a Koin definition function that creates a MonitorTabViewModel without using scope or
 * parameters.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.MonitorTabViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MonitorTabViewModelDefinition : Function2<Scope, DefinitionParameters, MonitorTabViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MonitorTabViewModel {
        // Nothing is injected, so each call builds a fresh instance.
        return MonitorTabViewModel()
    }
}
