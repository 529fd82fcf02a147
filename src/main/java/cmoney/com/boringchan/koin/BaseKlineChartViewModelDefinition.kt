/*
 * Builds a BaseKlineChartViewModel with its no-argument constructor; as a Function2 of scope and
 * parameters it can be passed to Koin as a definition, yet it reads neither.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.BaseKlineChartViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object BaseKlineChartViewModelDefinition : Function2<Scope, DefinitionParameters, BaseKlineChartViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): BaseKlineChartViewModel {
        return BaseKlineChartViewModel()
    }
}
