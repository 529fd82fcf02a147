/*
 * Builds a request that turns a set of monitor conditions on or off for the given user. The JSON
 * reply is cut down to the success flag of a SuccessOrFailure.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ActiveConditionsRequest(
    val guid: String,
    val authToken: String,
    val conditionIds: List<Long>,
    val isActive: Boolean
) : IISRequest.DataInterface<Boolean> {

    override val body: String? = null

    override val path = AppRequest.Path.ACTIVE_CONDITIONS.value

    /**
     * This is a getter, so the list is rebuilt from the constructor values on every read. The ids
     * are sent comma-joined: for example, [3, 7] becomes "3,7".
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken,
            "ConditionIds" to conditionIds.joinToString(","),
            "IsActive" to isActive
        )

    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {

        // Only the success flag is kept, and every other field in the reply is dropped.
        override fun deserialize(content: String): Boolean = Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
    }
}
