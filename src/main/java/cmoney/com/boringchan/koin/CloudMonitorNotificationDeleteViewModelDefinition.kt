/*
 * Builds a CloudMonitorNotificationDeleteViewModel for Koin from the caller's parameters. Its
 * signature matches Koin's definition function type, so the object can be passed wherever a
 * definition lambda is expected.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.CloudMonitorNotificationDeleteViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CloudMonitorNotificationDeleteViewModelDefinition : Function2<Scope, DefinitionParameters, CloudMonitorNotificationDeleteViewModel> {

    override fun invoke(scope: Scope, parameters: DefinitionParameters): CloudMonitorNotificationDeleteViewModel {
        // The list's element type is taken from the view model's constructor
        return CloudMonitorNotificationDeleteViewModel(
            parameters.component1()
        )
    }
}
