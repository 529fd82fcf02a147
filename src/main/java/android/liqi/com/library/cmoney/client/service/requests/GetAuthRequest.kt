/*
 * Sends the guid and access token to the login-check path to verify the user's authorization, and
 * hands back the reply as a raw JsonObject through JsonObjectDeserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.JsonObject

class GetAuthRequest(
    guid: String,
    accessToken: String
) : IISRequest.DataInterface<JsonObject> {

    override val body: String? = null

    override val path = IISRequest.Path.LOGINCHECK.value

    /**
     * These keys start with capital letters, unlike the lowercase keys in the other requests.
     */
    override val params: List<Pair<String, Any>> = listOf(
        "Action" to IISRequest.Action.GETAUTH.value,
        "AppId" to IISRequest.appId,
        "Guid" to guid,
        "AuthToken" to accessToken
    )

    override val deserializer = JsonObjectDeserializer()
}
