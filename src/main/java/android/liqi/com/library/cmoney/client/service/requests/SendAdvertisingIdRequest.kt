/*
 * Builds the request that links an advertising id to a guid, both optional, and reduces the reply
 * to the isSuccess flag of a SuccessOrFailure.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class SendAdvertisingIdRequest(private val advertisingId: String? = null, private val guid: String? = null) : IISRequest.DataInterface<Boolean> {

    override val body: String? = null

    /**
     * The getter builds a fresh list on each access. A null guid or advertisingId still appears as
     * a pair with a null value.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.ADD_ADVERTISING_ID.value),
            Pair("guid", guid),
            Pair("aaid", advertisingId)
        )

    override val path: String = IISRequest.Path.LOGINCHECK.value

    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // Only isSuccess is kept, and the reply's other fields are dropped.
            return Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
        }
    }
}
