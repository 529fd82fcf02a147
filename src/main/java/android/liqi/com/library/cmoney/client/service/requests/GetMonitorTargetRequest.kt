/*
 * Builds a data request for table number dtNo with session values from UserService, and turns the
 * reply's Data rows into MonitorTarget objects. Each row is a JSON array read by position: first
 * column as target id, second as id, third parsed as a price.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorTarget
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetMonitorTargetRequest(
    val dtNo: Int,
    val SPMode: Int = 0
) : IISRequest.DataInterface<ArrayList<MonitorTarget>> {
    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", dtNo),
                Pair("ParamStr", "SPMode=${SPMode};DTMode=0;"),
                Pair("AssignSPID", ""),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<MonitorTarget>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<MonitorTarget>> {
        override fun deserialize(content: String): ArrayList<MonitorTarget> {
            val gson = Gson()
            val json = gson.fromJson(content, JsonElement::class.java)
            // Expects a top-level object whose Data member is an array of arrays; another shape
            // makes Gson's accessors throw.
            val data = json.asJsonObject.getAsJsonArray("Data")
            val dataList = ArrayList<MonitorTarget>()
            for (element in data) {
                val item = element.asJsonArray
                // Rows with fewer than three entries are dropped; extra entries are ignored.
                if (item.size() >= 3) {
                    val targetId = item.get(0).asString
                    val id = item.get(1).asString
                    val name = item.get(2).asString
                    // The third column is read as a number; text such as "N/A" gives a null price.
                    val price = name.toDoubleOrNull()
                    val stock =
                        MonitorTarget(
                            targetId,
                            id, price)
                    dataList.add(stock)
                }
            }
            return dataList
        }
    }
}
