/*
 * Asks the IIS service whether intraday trading applies to the current user, sending everything as
 * query parameters and no body.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class IsIntradayRequest : IISRequest.DataInterface<Boolean> {
    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()
    /**
     * Built once when the request is constructed, so Guid and AuthToken are captured then; a token
     * refreshed later is not seen by this instance.
     */
    override val params = listOf<Pair<String, Comparable<*>?>>(
            "action" to IISRequest.Action.IS_INTRADAY.value,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken,
            "AppId" to IISRequest.appId
    )
    override val path = IISRequest.Path.INSTANTTRADING.value
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // A null parse result or an absent IsIntraday key both fall through to false, so a
            // caller cannot tell "not intraday" from an unreadable reply.
            return JsonObjectDeserializer().deserialize(content)?.get("IsIntraday")?.asBoolean ?: false
        }
    }
}
