/*
 * Fetches an Android transaction id from the in-app-purchase check path. The deserializer pulls
 * the single TransactionId string out of the reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject

class GetTransactionIdRequest : IISRequest.DataInterface<String> {
    override val body: String?
        get() = null
    /**
     * Built once at construction, so guid and authToken are captured from UserService.instance at
     * that point. Create the request after the user session is set.
     */
    override val params: List<Pair<String, Any?>> = listOf<Pair<String, Any?>>(
            Pair("Action", IISRequest.Action.GET_ANDROID_TRANSACTION_ID.value),
            Pair("Guid", UserService.instance.guid),
            Pair("AppId", IISRequest.appId),
            Pair("AuthToken", UserService.instance.authToken)
        )
    override val deserializer: ResponseDeserializable<String> = Deserializer()
    override val path: String = IISRequest.Path.IAP_CHECK.value

    public class Deserializer : IISResponseDeserializable<String> {
        override fun deserialize(content: String): String {
            // If the reply lacks TransactionId, get returns null and the asString call throws.
            return Gson().fromJson(content, JsonObject::class.java).get("TransactionId").asString
        }
    }

}
