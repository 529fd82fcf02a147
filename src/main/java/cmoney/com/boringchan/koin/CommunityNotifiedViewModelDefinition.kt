/*
 * Koin definition that creates a CommunityNotifiedViewModel from its no-argument constructor,
 * using neither the scope nor any injection parameters, so callers pass none.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.CommunityNotifiedViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object CommunityNotifiedViewModelDefinition : Function2<Scope, DefinitionParameters, CommunityNotifiedViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): CommunityNotifiedViewModel {
        return CommunityNotifiedViewModel()
    }
}
