/*
 * Builds a PAUSE_TRIAL_TIMING request on the LOGINCHECK path and reads back whether the server
 * reported success. Guid and AuthToken are copied from UserService.instance when the object is
 * constructed, so a request built before login keeps the earlier values.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialPauseTimingRequest : IISRequest.DataInterface<Boolean> {

    override val path = IISRequest.Path.LOGINCHECK.value

    override val body: String? = null

    override val headers: Map<String, String>? = null

    override val params = listOf(
            "Action" to IISRequest.Action.PAUSE_TRIAL_TIMING.value,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
    )

    override val deserializer = Deserializer()

    class Deserializer: ResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean? {
            // A null parse result makes deserialize return null; otherwise the IsSuccess field
            // decides, so {"IsSuccess":true} yields true.
            val result = JsonObjectDeserializer().deserialize(content)
            return result?.let {
                return it.get("IsSuccess").asBoolean
            }
        }
    }
}
