/*
 * Koin definition that builds a MainFragmentViewModel from an Application supplied by the caller
 * at lookup.
 */
package cmoney.com.boringchan.koin

import android.app.Application
import cmoney.com.boringchan.viewModel.MainFragmentViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MainFragmentViewModelDefinition : Function2<Scope, DefinitionParameters, MainFragmentViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MainFragmentViewModel {
        // Parameters are read by position, so the caller must pass the Application first.
        val app = parameters.component1<Application>()
        return MainFragmentViewModel(app)
    }

}
