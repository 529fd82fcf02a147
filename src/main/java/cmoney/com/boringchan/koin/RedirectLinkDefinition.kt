/*
 * Koin definition that hands back whatever RedirectLink.getInstance() returns instead of
 * constructing one; scope and parameters are unused.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.utils.dynamiclink.RedirectLink
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RedirectLinkDefinition : Function2<Scope, DefinitionParameters, RedirectLink> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): RedirectLink {
        return RedirectLink.getInstance()
    }
}
