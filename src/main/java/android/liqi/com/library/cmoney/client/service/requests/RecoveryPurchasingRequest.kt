/*
 * Builds the request that submits a purchase history string, and turns the JSON reply into a
 * RecoveryPurchasingResult. Guid and AuthToken come from UserService.instance, so that user state
 * must be set before the request is built into a call.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.RecoveryPurchasingResult
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class RecoveryPurchasingRequest(
    private val purchaseHistory: String?
) : IISRequest.DataInterface<RecoveryPurchasingResult> {

    override val body: String? = null

    /**
     * A getter rather than a stored list, so the UserService values are read at each access, not
     * at construction. A null purchaseHistory still appears as a pair with a null value.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("Action", IISRequest.Action.RECOVERY_PURCHASING.value),
                Pair("Guid", UserService.instance.guid),
                Pair("PurchaseHistory", purchaseHistory),
                Pair("AppId", IISRequest.appId),
                Pair("AuthToken", UserService.instance.authToken)
        )

    override val deserializer: ResponseDeserializable<RecoveryPurchasingResult> = Deserializer()

    override val path: String = IISRequest.Path.IAP_CHECK.value

    class Deserializer : IISResponseDeserializable<RecoveryPurchasingResult> {
        override fun deserialize(content: String): RecoveryPurchasingResult {
            // Gson throws on malformed JSON instead of returning a default.
            return Gson().fromJson(content, RecoveryPurchasingResult::class.java)
        }
    }
}
