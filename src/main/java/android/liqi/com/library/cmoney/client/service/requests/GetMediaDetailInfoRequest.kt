/*
 * Describes one media-detail call to the MEDIA path and turns its JSON reply into a
 * MediaDetailInfo. The query params are fixed when the object is built, and the nested
 * Deserializer parses the body, rejecting any reply that carries an Error member before Gson maps
 * the rest.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaDetailInfo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaDetailInfoRequest(mediaId: Long): IISRequest.DataInterface<MediaDetailInfo> {
    override val body: String? = null
    /**
     * Built once at construction, so guid and authToken are read from UserService then; a later
     * change to them does not reach an existing request object.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_DETAIL.value),
            Pair("guid", UserService.instance.guid),
            Pair("mediaId", mediaId),
            Pair("appId", IISRequest.appId),
            Pair("authToken", UserService.instance.authToken),
            Pair("device",2)
    )
    override val deserializer: ResponseDeserializable<MediaDetailInfo> = Deserializer()
    override val path: String = IISRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<MediaDetailInfo> {
        override fun deserialize(content: String): MediaDetailInfo {
            println()
            val obj= JsonObjectDeserializer().deserialize(content)
            // Any reply with an Error member becomes an exception holding the full raw body, so
            // the caller gets the server text rather than a partly filled MediaDetailInfo.
            if(obj?.get("Error") != null){
                throw Exception("GetMediaDetailInfoRequest:${content}")
            }
            return Gson().fromJson(obj, MediaDetailInfo::class.java)
        }
    }

}
