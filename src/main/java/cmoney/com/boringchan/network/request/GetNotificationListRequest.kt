/*
 * Fetches the user's push notification list: query parameters are fixed at construction from the
 * user service's guid and auth token, the request has no body, and its deserializer pulls the
 * "PushSet" array out of the reply and maps it with a date-aware Gson into MonitorNotification
 * objects.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetNotificationListRequest :
    BoringChanRequest.DataInterface<ArrayList<MonitorNotification>> {

    override val body: String? = null

    /**
     * These values are read once when the request object is built, so a guid or token change
     * afterwards is not picked up by an existing instance.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to BoringChanRequest.Action.GET_PUSH_LIST.value,
        "AppId" to 9,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken
    )

    override val deserializer: ResponseDeserializable<ArrayList<MonitorNotification>> =
        Deserializer()

    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value


    class Deserializer : BoringChanResponseDeserializable<ArrayList<MonitorNotification>> {
        override fun deserialize(content: String): ArrayList<MonitorNotification> {
            val result = Gson().fromJson(content, JsonObject::class.java)
            // A reply without "PushSet" yields an empty list rather than null.
            val array = result.getAsJsonArray("PushSet") ?: return ArrayList()
            val type = object : TypeToken<ArrayList<MonitorNotification>>() {}.type
            // Dates are read with a millisecond pattern; other fields map by JSON name onto
            // MonitorNotification.
            return GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
                .create()
                .fromJson<ArrayList<MonitorNotification>>(array, type)
        }
    }

}
