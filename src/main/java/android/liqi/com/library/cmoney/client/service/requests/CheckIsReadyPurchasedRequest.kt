/*
 * Asks the IAP check path whether the current user already has a purchase for this app. Params are
 * rebuilt from UserService on every access. The JSON reply is mapped directly onto
 * ReadyPurchasedResponse by Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ReadyPurchasedResponse
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class CheckIsReadyPurchasedRequest : IISRequest.DataInterface<ReadyPurchasedResponse> {

    override val body: String? = null
    override val path: String = IISRequest.Path.IAP_CHECK.value

    override val deserializer: ResponseDeserializable<ReadyPurchasedResponse> =
        Deserializer()

    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "Action" to IISRequest.Action.IS_READY_PURCHASED.value,
            "Guid" to UserService.instance.guid,
            "AppId" to IISRequest.appId,
            "Device" to 2,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<ReadyPurchasedResponse> {

        // A new Gson is created on each call. Gson returns null for empty content, which the
        // nullable return type allows, and it throws on malformed JSON.
        override fun deserialize(content: String): ReadyPurchasedResponse? {
            return Gson().fromJson(content, ReadyPurchasedResponse::class.java)
        }
    }
}
