/*
 * Closed set of purchase outcomes: success variants carry an Authorization, and failure variants
 * carry a message.
 */
package cmoney.com.boringchan.model.api

import com.privovio.backend2.billing.service.common.Authorization

sealed class PurchaseEvent {

    /**
     * Plain classes with no fields compare by identity, so two instances are never equal.
     */
    class UnableSale: PurchaseEvent()

    class PurchaseSuccess(val authorization: Authorization): PurchaseEvent()

    data class PurchaseFailed(val message: String): PurchaseEvent()

    class RecoverSuccess(val authorization: Authorization): PurchaseEvent()

    data class RecoverFailed(val message: String): PurchaseEvent()

    class AvailableSale: PurchaseEvent()
}
