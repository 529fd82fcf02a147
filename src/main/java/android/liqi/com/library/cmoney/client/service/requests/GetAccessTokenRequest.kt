/*
 * Requests an access token for the current user from the access-token path. The reply's
 * AccessToken string is returned, with an empty string in its place when it is absent.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetAccessTokenRequest : IISRequest.DataInterface<String> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<String> = Deserializer()

    override val path = IISRequest.Path.ACCESS_TOKEN.value

    /**
     * Evaluated once at construction, so guid and authToken are those held by UserService.instance
     * when the request is created.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        Pair("action", IISRequest.Action.GET_ACCESS_TOKEN.value),
        Pair("guid", UserService.instance.guid),
        Pair("authtoken", UserService.instance.authToken),
        Pair("appId", IISRequest.appId)
    )

    class Deserializer : IISResponseDeserializable<String> {
        override fun deserialize(content: String): String {
            val resultJson = JsonObjectDeserializer().deserialize(content)
            val accessToken = resultJson?.get("AccessToken")?.asString
            // An unparsable reply or a missing AccessToken both give an empty string.
            return accessToken ?: ""
        }
    }
}
