/*
 * Builds a START_TRIAL_TIMING request on the LOGINCHECK path, using the Guid and AuthToken held by
 * UserService.instance at construction time, and turns the reply into the number of trial seconds
 * left.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialStartTimingRequest : IISRequest.DataInterface<Int> {

    override val path = IISRequest.Path.LOGINCHECK.value

    override val body: String? = null

    override val headers: Map<String, String>? = null

    override val params = listOf(
            "Action" to IISRequest.Action.START_TRIAL_TIMING.value,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
    )

    override val deserializer = Deserializer()

    class Deserializer: ResponseDeserializable<Int> {
        override fun deserialize(content: String): Int? {
            val result = JsonObjectDeserializer().deserialize(content)
            // A null parse result gives null. Otherwise CanTrial decides:
            // {"CanTrial":true,"TrialRemainingSeconds":600} gives 600, while CanTrial false gives
            // 0 without reading the seconds, so callers see "no trial" and "no time left" alike as
            // 0.
            return result?.let {
                val canTrial = it.get("CanTrial").asBoolean
                if (canTrial) {
                    return it.get("TrialRemainingSeconds").asInt
                }
                else {
                    return 0
                }
            }
        }
    }
}
