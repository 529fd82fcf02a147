/*
 * Koin definition that creates a new NotificationTabCloudViewModel on every call. Neither the
 * scope nor any passed parameters are used.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.NotificationTabCloudViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NotificationTabCloudViewModelDefinition : Function2<Scope, DefinitionParameters, NotificationTabCloudViewModel> {
    override fun invoke(scope: Scope, it: DefinitionParameters): NotificationTabCloudViewModel {
        return NotificationTabCloudViewModel()
    }

}
