/*
 * Describes a request that sends the get-account-info action to the login-check path for the
 * signed-in user, then uses Gson to turn the JSON reply into an AccountInfo.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.AccountInfo
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class AccountInfoRequest : IISRequest.DataInterface<AccountInfo> {
    override val body: String? = null

    override val path = IISRequest.Path.LOGINCHECK.value

    /**
     * This list is built once, when the request is constructed. It captures whatever guid and auth
     * token UserService holds at that moment, so new credentials need a new request.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.GET_ACCOUNT_INFO.value,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken,
        "AppId" to IISRequest.appId
    )

    override val deserializer: ResponseDeserializable<AccountInfo> = Deserializer()

    class Deserializer: IISResponseDeserializable<AccountInfo> {
        override fun deserialize(content: String): AccountInfo {
            return Gson().fromJson(content, AccountInfo::class.java)
        }
    }
}
