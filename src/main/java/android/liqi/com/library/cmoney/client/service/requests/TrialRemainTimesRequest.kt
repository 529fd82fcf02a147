/*
 * Asks the trial service how many trial uses remain for the given key and the current user's Guid,
 * reading the count from the remainingTimes field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class TrialRemainTimesRequest(
        key: String
) : TrialRequest.DataInterface<Int> {

    override val path = TrialRequest.Path.REMAINING_TIMES.value

    override val body: String? = null

    override val params = listOf(
            "Key" to key,
            "Guid" to UserService.instance.guid
    )

    override val deserializer = Deserializer()

    class Deserializer: ResponseDeserializable<Int> {

        override fun deserialize(content: String): Int? {
            val result = JsonObjectDeserializer().deserialize(content)
            return result?.let {
                // If the reply has no remainingTimes member, get returns null and the result is
                // null rather than zero; {"remainingTimes":3} yields 3.
                val remainingTime = it.get("remainingTimes")
                remainingTime?.asInt
            }
        }
    }
}
