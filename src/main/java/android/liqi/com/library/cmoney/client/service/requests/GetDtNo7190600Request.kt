/*
 * Describes one GETDTNODATA call for data set 7190600 and turns its reply into a list of
 * MarketIndexData rows. The class supplies the path, the query parameters and a null body through
 * IISRequest.DataInterface. The nested Deserializer reads the reply's JSON "Data" array, keeps
 * only rows with at least six columns and maps them in their original order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetDtNo7190600Request(val assignID: String) : IISRequest.DataInterface<ArrayList<DtNoObject.MarketIndexData>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.MarketIndexData>> = GetDtNo7190600Request.Deserializer()

    /**
     * This is a getter, not a stored list, so guid and authToken are read from
     * UserService.instance each time the parameters are built, not when the request is
     * constructed; assignID is inserted into ParamStr as given.
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "7190600"),
            Pair("ParamStr", "AssignID=$assignID;DTMode=0;DTRange=240;DTOrder=1;MajorTable=M002;MTPeriod=0;"),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )

    override val body: String?
        get() = null


    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.MarketIndexData>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.MarketIndexData> {
            val data = Gson().fromJson(content, JsonElement::class.java)
            // A reply with no "Data" key, or whose Data is not an array, throws here instead of
            // giving an empty list; each row must itself be a JSON array.
            val array = data.asJsonObject["Data"].asJsonArray
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            return array.map {
                val dataArray = it.asJsonArray
                // Marks each row by whether it has the six columns read below; the filter then
                // drops short rows, so a five-column row is skipped, while a seven-column row is
                // kept and its extra column is ignored.
                if (dataArray.size() >= 6) {
                    Pair(dataArray,true)
                } else {
                    Pair(dataArray,false)
                }
            }.filter { it.second}.map {
                val dataArray = it.first
                // Column 0 is read with the yyyyMMdd pattern; columns 1 to 5 become doubles, and
                // any text that is not a number, such as "" or "-", becomes 0.0.
                DtNoObject.MarketIndexData(
                    dateFormat.parse(dataArray[0].asString) ?: Date(),
                    dataArray[1].asString.toDoubleOrNull() ?: 0.0,
                    dataArray[2].asString.toDoubleOrNull() ?: 0.0,
                    dataArray[3].asString.toDoubleOrNull() ?: 0.0,
                    dataArray[4].asString.toDoubleOrNull() ?: 0.0,
                    dataArray[5].asString.toDoubleOrNull() ?: 0.0
                )
            }.toCollection(ArrayList<DtNoObject.MarketIndexData>())
        }
    }

}
