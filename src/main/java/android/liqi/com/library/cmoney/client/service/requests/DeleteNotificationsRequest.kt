/*
 * Builds the request that deletes a user's pushed notifications by id, using the guid and auth
 * token given by the caller. The JSON reply is reduced to its success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SuccessOrFailure

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class DeleteNotificationsRequest(val guid: String,
                                 val authToken: String,
                                 val pushedIds: List<String>): IISRequest.DataInterface<Boolean> {
    /**
     * This getter is recomputed on each read. All ids go out as one comma-joined value, so
     * ["7","9"] is sent as "7,9".
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
            "AppId" toParam IISRequest.appId,
            "Guid" toParam guid,
            "AuthToken" toParam authToken,
            "PushedIds" toParam pushedIds.joinToString(separator = ",")
        )

    override val body: String? = null

    override val path: String = AppRequest.Path.DELETE_NOTIFICATIONS.value

    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        // Parses the whole reply as SuccessOrFailure. Gson returns null for an empty reply, so
        // reading isSuccess then throws a NullPointerException instead of returning false.
        override fun deserialize(content: String): Boolean {
            return Gson().fromJson(content, SuccessOrFailure::class.java).isSuccess
        }
    }
}
