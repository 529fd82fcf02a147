/*
 * Koin definition that returns a new TutorialViewModel from its no-argument constructor, reading
 * neither the scope nor any parameters.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.view.other.TutorialViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object TutorialViewModelDefinition : Function2<Scope, DefinitionParameters, TutorialViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): TutorialViewModel {
        return TutorialViewModel()
    }
}
