/*
 * Koin definition that assembles a StrategyDealQuantityViewModel from four positional parameters
 * given at lookup. The scope is not used.
 */
package cmoney.com.boringchan.koin

import android.app.Application
import cmoney.com.boringchan.viewModel.StrategyDealQuantityViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StrategyDealQuantityViewModelDefinition : Function2<Scope, DefinitionParameters, StrategyDealQuantityViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): StrategyDealQuantityViewModel {
        val app = parameters.component1<Application>()
        val simulateTime = parameters.component2<String>()
        val restTime = parameters.component3<String>()
        // Values are read by position, so callers must pass the Application, the two time strings
        // and the fourth value in that order. The fourth value's type is inferred from the
        // constructor.
        return StrategyDealQuantityViewModel(app, simulateTime, restTime, parameters.component4())
    }

}
