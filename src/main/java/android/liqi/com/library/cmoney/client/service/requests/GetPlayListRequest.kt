/*
 * Builds a CMTalk request for a given member's video play list. guid and authToken come from the
 * caller rather than UserService. The Deserializer parses the whole response as Media and keeps
 * only its playList.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Media
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * 取得特定會員Media
 */
class GetPlayListRequest(guid: String, authToken: String, baseId: Int, fetchSize: Int): CMTalkRequest.DataInterface<ArrayList<Media.Video>> {

    /**
     * Unlike the IIS requests, these keys are mixed case (Guid, AuthToken), and mediatype is fixed
     * at 2.
     */
    override val params = listOf(
        "action" to CMTalkRequest.Action.GET_TARGET_PLAY_LIST.value,
        "mediatype" to 2,
        "baseid" to baseId,
        "fetchsize" to fetchSize,
        "appId" to CMTalkRequest.appId,
        "Guid" to guid,
        "AuthToken" to authToken
    )

    override val deserializer: ResponseDeserializable<ArrayList<Media.Video>> = Deserializer()
    override val path = CMTalkRequest.Path.MEDIA.value
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<ArrayList<Media.Video>> {
        override fun deserialize(content: String): ArrayList<Media.Video>? {
            // Whatever playList Gson filled in is returned as is, and the declared return type is
            // nullable, so callers must handle a missing list.
            val media: Media = Gson().fromJson(content, Media::class.java)
            return media.playList
        }
    }
}
