/*
 * Asks the MEDIA path for the playback URL of one media item and reduces the JSON reply to that
 * single string.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetMediaPlayUrlRequest(id: Long,appId: Int) : IISRequest.DataInterface<String> {
    override val body: String? = null
    /**
     * Uses the caller's appId and mediaId; guid and token are read from UserService once, when the
     * request is built.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_PLAY_URL.value),
            Pair("guid", UserService.instance.guid),
            Pair("authtoken", UserService.instance.authToken),
            Pair("appId", appId),
            Pair("mediaId", id)
    )
    override val deserializer: ResponseDeserializable<String> = Deserializer()
    override val path: String = IISRequest.Path.MEDIA.value
    class Deserializer:IISResponseDeserializable<String>{
        override fun deserialize(content: String): String? {
            // Returns only the Url member, e.g. {"Url":"a"} gives "a"; a null parse or a missing
            // Url member gives null rather than an exception.
            return JsonObjectDeserializer().deserialize(content)?.get("Url")?.asString
        }
    }
}
