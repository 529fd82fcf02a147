/*
 * Builds a monitor-condition request from the app id and UserService's guid and token; its
 * deserializer maps the JSON to a MonitorGroup and returns that group's condition list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorCondition
import android.liqi.com.library.cmoney.client.model.MonitorGroup
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMonitorConditionsRequest : IISRequest.DataInterface<ArrayList<MonitorCondition>> {

    class Deserializer : IISResponseDeserializable<ArrayList<MonitorCondition>> {
        override fun deserialize(content: String): ArrayList<MonitorCondition> {
            val group = Gson().fromJson(content, MonitorGroup::class.java)
            // A null content list raises an exception whose message is the raw response text.
            return group.content ?: throw Exception(content)
        }
    }

    override val path: String = AppRequest.Path.GET_MONITOR_CONDITION.value

    /**
     * A getter, so UserService's guid and token are re-read on each access.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )

    override val deserializer: ResponseDeserializable<ArrayList<MonitorCondition>> = Deserializer()

    override val body: String? = null

    override val headers: Map<String, String>? = null
}
