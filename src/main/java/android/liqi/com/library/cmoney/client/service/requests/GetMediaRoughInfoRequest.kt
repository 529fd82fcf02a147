/*
 * Lists rough media information for the configured app via the MEDIA path. The reply is an object
 * whose MediaInfos array is unpacked, element by element, into MediaRoughInfo values.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaRoughInfo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaRoughInfoRequest: IISRequest.DataInterface<List<MediaRoughInfo>> {
    override val body: String? = null
    /**
     * Sends no paging params: only the action, the app id and the user credentials, read once when
     * the request is built.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_LIST.value),
            Pair("guid", UserService.instance.guid),
            Pair("appId", IISRequest.appId),
            Pair("authToken", UserService.instance.authToken)
    )
    override val deserializer: ResponseDeserializable<List<MediaRoughInfo>> = Deserializer()
    override val path: String = IISRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<List<MediaRoughInfo>> {
        override fun deserialize(content: String): List<MediaRoughInfo>? {
            val gson= Gson()
            // The !! makes a reply that fails to parse or lacks a MediaInfos member throw
            // NullPointerException rather than return null.
            val mediaInfos=JsonObjectDeserializer().deserialize(content)?.getAsJsonArray("MediaInfos")!!
            // One Gson instance serves every element, and the mapped list is copied into a mutable
            // list before it is returned.
            return mediaInfos.map{gson.fromJson(it,MediaRoughInfo::class.java)}.toMutableList()
        }
    }
}
