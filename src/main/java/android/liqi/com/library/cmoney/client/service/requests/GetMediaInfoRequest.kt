/*
 * Requests basic information for one media item from the MEDIA path and maps the reply straight
 * onto MediaInfo with Gson. Params, including the user's guid and authToken, are captured when the
 * object is constructed.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaInfoRequest(mediaId: Long) : IISRequest.DataInterface<MediaInfo> {
    override val body: String? = null
    override val headers: Map<String, String>? = null
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_INFO.value),
            Pair("appId", IISRequest.appId),
            Pair("guid", UserService.instance.guid),
            Pair("authToken", UserService.instance.authToken),
            Pair("mediaId", mediaId)
    )
    override val deserializer: ResponseDeserializable<MediaInfo> = Deserializer()
    override val path = IISRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<MediaInfo> {
        /**
         * Unlike the detail request, the body goes to Gson whole with no Error check, so a reply
         * without matching fields leaves those MediaInfo fields at their defaults.
         */
        override fun deserialize(content: String): MediaInfo? {
            return Gson().fromJson(content,MediaInfo::class.java)
        }
    }
}
