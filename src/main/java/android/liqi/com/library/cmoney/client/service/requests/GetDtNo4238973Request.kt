/*
 * Requests the DtNo list named by IISRequest.DtNo.DAY_TRADE_AVAILABLE and reduces each returned
 * row to its first cell. It takes no caller input: the list is picked by a fixed AssignSPID value
 * instead of a per-code AssignID. The Deserializer parses the body with a plain Gson instance and
 * wraps each first cell in a Data4238973.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 可現股當沖標的
 * key: DtNo
 * value: 4238973
 */
class GetDtNo4238973Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data4238973>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4238973>> = GetDtNo4238973Request.Deserializer()

    /**
     * This is rebuilt on each read, but every value here is constant, so every instance sends the
     * same query.
     */
    override val params: List<Pair<String, Any?>> get() {
        val action = "action" to IISRequest.Action.GETDTNODATA.value
        val dtNo = "DtNo" to IISRequest.DtNo.DAY_TRADE_AVAILABLE.code
        val paramStr = "ParamStr" to "SPMode=2;DTMode=0;"
        val assignSPID = "AssignSPID" to "A040-2111|可現股當沖標的|A040|所屬ID='2111'"
        val keyMap = "KeyMap" to ""
        val filterNo = "FilterNo" to 0

        return listOf(
            action,
            dtNo,
            paramStr,
            assignSPID,
            keyMap,
            filterNo
        )
    }

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4238973>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data4238973>? {
            val gson = Gson()
            // There is no null check along this path, so a body that is not a JSON object, or one
            // that lacks "Data", makes the following lines throw.
            val jsonObject = gson.fromJson(content, JsonElement::class.java)

            val jsonObj = jsonObject.asJsonObject
            val jsonArray = jsonObj.getAsJsonArray("Data")

            val array = arrayListOf<DtNoObject.Data4238973>()

            for (element in jsonArray) {
                val elementArray = element.asJsonArray

                // Only cell 0 of each row is kept and any further cells are ignored; an empty row
                // would throw here.
                val companyCode = elementArray[0].asString

                array.add(DtNoObject.Data4238973(companyCode))
            }
            return array
        }

    }
}
