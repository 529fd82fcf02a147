/*
 * Builds a request that deletes saved conditions by id, sending app id, guid, token and
 * comma-joined ids as query parameters. It reads the reply as SuccessOrFailure and returns its
 * isSuccess flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class DeleteConditionsRequest(val guid: String, val authToken: String, val conditionIds: List<Long>) :
    IISRequest.DataInterface<Boolean> {

    override val body: String?
        get() = null

    /**
     * Rebuilt on each read; ids [3, 7] are sent as "3,7".
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken,
            "ConditionIds" to conditionIds.joinToString(",")
        )
    override val path: String = AppRequest.Path.DELETE_CONDITIONS.value

    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        // Only isSuccess is kept; any other field in the reply is dropped.
        override fun deserialize(content: String): Boolean =
            Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
    }
}
