/*
 * Fetches one page of live videos for the current user and converts each element of the response's
 * JSON array into a LiveVideo. Paging is controlled by skipCount and fetchCount, while the user's
 * identity comes from the UserService singleton instead of the constructor.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.LiveVideo
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetLiveVideoByAppIdRequest(fetchCount: Int, skipCount: Int) : IISRequest.DataInterface<List<LiveVideo>> {
    // The user's guid and token are captured when the request is created
    override val params = listOf(
            "action" to IISRequest.Action.GET_LIVE_VIDEO_LIST.value,
            "guid" to UserService.instance.guid,
            "appId" to IISRequest.appId,
            "authToken" to UserService.instance.authToken,
            "skipCount" to skipCount,
            "fetchCount" to fetchCount,
            "chargeType" to 0
    )
    override val deserializer = Deserializer()

    override val body: String? get() = null

    override val path: String
        get() = IISRequest.Path.MEDIA.value

    class Deserializer : IISResponseDeserializable<List<LiveVideo>> {
        override fun deserialize(content: String): List<LiveVideo>? {
            val jsonArray = JsonArrayDeserializer().deserialize(content)
            val gson = Gson()
            // If the array deserializer gives null, this returns null rather than an empty list.
            // Otherwise each element maps to one LiveVideo, in the same order.
            return jsonArray?.map { gson.fromJson(it, LiveVideo::class.java) }
        }
    }
}
