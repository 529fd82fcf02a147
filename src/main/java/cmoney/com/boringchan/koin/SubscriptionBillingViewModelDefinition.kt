/*
 * Koin definition that builds SubscriptionBillingViewModel from an Application supplied as an
 * injection parameter rather than resolved from the scope.
 */
package cmoney.com.boringchan.koin

import android.app.Application
import cmoney.com.boringchan.viewModel.SubscriptionBillingViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SubscriptionBillingViewModelDefinition : Function2<Scope, DefinitionParameters, SubscriptionBillingViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): SubscriptionBillingViewModel {
        // component1() is the first injection parameter cast to Application, so the caller must
        // pass the Application first.
        val application: Application = parameters.component1()
        return SubscriptionBillingViewModel(application)
    }
}
