/*
 * Koin definition that resolves a BillingUseCase from the scope and wraps it in a
 * PurchasingViewModel; injection parameters are ignored, so a BillingUseCase must be registered.
 */
package cmoney.com.boringchan.koin

import cmoney.com.boringchan.viewModel.PurchasingViewModel
import com.privovio.purchase.usecase.BillingUseCase
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object PurchasingViewModelDefinition : Function2<Scope, DefinitionParameters, PurchasingViewModel> {
    override fun invoke(scope: Scope, parameters: DefinitionParameters): PurchasingViewModel {
        val buc = scope.get<BillingUseCase>()
        return PurchasingViewModel(
            buc
        )
    }
}
