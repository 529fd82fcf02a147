/*
 * Fetches the notices for an app and the current member from GET_APP_NOTICE. It sends no body and
 * an empty header map. Its Deserializer turns the JSON array reply into AppNotice objects with
 * Gson.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import cmoney.com.boringchan.model.AppNotice
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetAppNoticeRequest(appId: Long) : BoringChanRequest.DataInterface<List<AppNotice>> {
    override val path: String = BoringChanRequest.Path.GET_APP_NOTICE.value
    /**
     * memberPk is read once, at construction, and the Any? type lets the pair hold a null value.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "appId" to appId,
        "memberPk" to UserService.instance.memberPK
    )
    override val deserializer: ResponseDeserializable<List<AppNotice>> = Deserializer()
    /**
     * Replaces the inherited baseHeaders with an empty map, so this request adds no base headers.
     */
    override val baseHeaders: Map<String, String> = emptyMap()
    override val body: String? = null

    class Deserializer : BoringChanResponseDeserializable<List<AppNotice>> {
        override fun deserialize(content: String): List<AppNotice>? {
            val gson = Gson()
            // If the content does not parse as an array, the safe call makes the result null
            // rather than an empty list. Each element is mapped to AppNotice by Gson's field
            // matching, with a new Gson built on every call.
            val notices = JsonArrayDeserializer().deserialize(content)?.map {
                gson.fromJson(it, AppNotice::class.java)
            }
            return notices
        }
    }
}
