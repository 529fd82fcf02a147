/*
 * Builds the request that lists the user's monitor conditions and decodes the reply into an
 * ArrayList of Monitor. The params carry no condition id, and the Deserializer reads only the
 * Conditions array from the reply body.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import cmoney.com.boringchan.model.api.Monitor
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetMonitorListRequest : BoringChanRequest.DataInterface<ArrayList<Monitor>> {

    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", BoringChanRequest.Action.GET_CONDITIONS.value),
            Pair("appId", 9),
            Pair("guid", UserService.instance.guid),
            Pair("authToken", UserService.instance.authToken)
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<Monitor>> = Deserializer()

    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value

    class Deserializer : BoringChanResponseDeserializable<ArrayList<Monitor>> {

        override fun deserialize(content: String): ArrayList<Monitor> {
            val jsonObject = Gson().fromJson(content, JsonObject::class.java)
            // When the reply has no Conditions member, the lookup yields null, so an empty list is
            // returned instead of failing.
            val monitorList = jsonObject.getAsJsonArray("Conditions") ?: return ArrayList()
            // The TypeToken keeps the element type that erasure would lose, so Gson builds Monitor
            // objects rather than generic maps.
            val type = object : TypeToken<ArrayList<Monitor>>() {}.type
            return Gson().fromJson<ArrayList<Monitor>>(monitorList, type)
        }
    }
}
