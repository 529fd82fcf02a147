/*
 * Builds the request that claims a login reward, using the current user's guid and auth token. Its
 * deserializer maps the JSON reply onto LoginRewardResponse with Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class LoginRewardRequest: IISRequest.DataInterface<LoginRewardResponse> {
    override val path: String = IISRequest.Path.LOGINCHECK.value

    /**
     * UserService.instance is read once, when the object is built. A request created before login
     * or before a token refresh keeps the old guid and token.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("Action", IISRequest.Action.LOGIN_REWARD.value),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken),
            Pair("AppId", IISRequest.appId)
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<LoginRewardResponse> = Deserializer()

    class Deserializer: IISResponseDeserializable<LoginRewardResponse> {
        override fun deserialize(content: String): LoginRewardResponse {
            // No result check happens here. Whatever Gson produces from the content is returned as
            // is.
            return Gson().fromJson(content, LoginRewardResponse::class.java)
        }
    }
}
