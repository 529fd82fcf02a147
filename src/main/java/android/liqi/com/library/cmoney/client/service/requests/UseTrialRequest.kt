/*
 * Builds the call that spends a trial key. The key and the user's guid go out as query parameters
 * with no body. The reply is parsed as a JSON object, and its "hasTrialAuth" field becomes the
 * Boolean result.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

internal class UseTrialRequest(key: String) : TrialRequest.DataInterface<Boolean> {
    override val path: String = TrialRequest.Path.USE_TRIAL.value
    override var body: String? = null
        private set
    /**
     * The guid is read from UserService.instance once, when the request is constructed, so a guid
     * that changes later does not reach an existing request.
     */
    override val params: List<Pair<String, Any?>> = listOf("Key" to key, "Guid" to UserService.instance.guid)
    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    class Deserializer : ResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean? {
            return JsonObjectDeserializer().deserialize(content)?.run {
                // A missing "hasTrialAuth" field yields null rather than false, through the safe
                // call.
                this["hasTrialAuth"]?.asBoolean
            }
        }
    }
}
