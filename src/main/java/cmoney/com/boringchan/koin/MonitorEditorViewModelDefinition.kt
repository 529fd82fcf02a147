/*
 * Builds a MonitorEditorViewModel from two Koin parameters the caller passes: a symbol code and an
 * edit type.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.view.monitor.MonitorEditType
import cmoney.com.boringchan.viewModel.MonitorEditorViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object MonitorEditorViewModelDefinition : Function2<Scope, DefinitionParameters, MonitorEditorViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): MonitorEditorViewModel {
        // Destructuring reads parameters by position, so callers must pass the id string first and
        // the MonitorEditType second, or the typed cast fails.
        val (id: String, type: MonitorEditType) = parameters
        return MonitorEditorViewModel(symbolCode = id, editType = type)
    }
}
