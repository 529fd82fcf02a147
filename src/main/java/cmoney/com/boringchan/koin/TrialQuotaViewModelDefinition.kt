/*
 * Koin definition that returns a new TrialQuotaViewModel from its no-argument constructor, reading
 * neither the scope nor any parameters.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.TrialQuotaViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TrialQuotaViewModelDefinition : Function2<Scope, DefinitionParameters, TrialQuotaViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TrialQuotaViewModel {
        return TrialQuotaViewModel()
    }
}
