/*
 * Sends the LOGOUT action to the login-check path with the app id, guid and auth token, and
 * reports the reply's IsSuccess flag. Params come from a getter, so they reflect the session at
 * the moment they are read.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

class ClearFCMTokenRequest : IISRequest.DataInterface<Boolean> {
    override val body: String? = null
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val deserializer: ResponseDeserializable<Boolean> =
        Deserializer()

    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.LOGOUT.value,
            "appid" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            val jsonObject = JsonObjectDeserializer().deserialize(content)
            // Only an IsSuccess that reads as true yields true. A missing field or a null object
            // from the deserializer both give false.
            return jsonObject?.get("IsSuccess")?.asBoolean ?: false
        }
    }
}
