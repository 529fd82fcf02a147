/*
 * Builds a login-check request for the member's bonus using UserService's guid and token, and
 * reads the reply as one integer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import org.json.JSONObject

class GetMemberBonusRequest : IISRequest.DataInterface<Int> {
    /**
     * Evaluated once at construction, so the guid and token are those current when the object was
     * made.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.GET_MEMBER_BONUS.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId
    )

    override val path: String = IISRequest.Path.LOGINCHECK.value

    class Deserializer : IISResponseDeserializable<Int> {
        override fun deserialize(content: String): Int {
            // Any exception, such as non-JSON text or a missing Bonus key, yields 0.
            return try {
                JSONObject(content).getInt("Bonus")
            } catch (e: Exception) {
                0
            }
        }
    }
    override val deserializer: ResponseDeserializable<Int> = Deserializer()

    override val body: String? = null
}
