/*
 * Koin definition that returns a new EditImageViewModel from its no-argument constructor, reading
 * neither the scope nor any parameters.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.EditImageViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object EditImageViewModelDefinition : Function2<Scope, DefinitionParameters, EditImageViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): EditImageViewModel {
        return EditImageViewModel()
    }
}
