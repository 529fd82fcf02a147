/*
 * Builds the GETDTNODATA request for data set 7199121 for one assignID and turns the reply into
 * MarketIndexData rows. The parameters carry their own ParamStr settings, including MTPeriod=5 and
 * MTDurationOP=2, with the current credentials from UserService.instance. Deserializer keeps the
 * rows of the "Data" array that have at least six columns, in reply order, and returns them as an
 * ArrayList.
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

class GetDtNo7199121Request(val assignID: String) : IISRequest.DataInterface<ArrayList<DtNoObject.MarketIndexData>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.MarketIndexData>> = GetDtNo7199121Request.Deserializer()

    /**
     * Because this is a getter, the list is built again on every read, so it picks up whatever
     * guid and authToken UserService.instance holds at that moment.
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "7199121"),
            Pair("ParamStr", "AssignID=$assignID;DTMode=0;DTRange=60;DTOrder=1;MajorTable=M002;MTPeriod=5;MTDurationOP=2;"),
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
            // If "Data" is missing or is not an array this line throws, so the caller gets an
            // exception, not an empty list.
            val array = data.asJsonObject["Data"].asJsonArray
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            return array.map {
                val dataArray = it.asJsonArray
                // The pair carries a keep flag that the following filter uses to drop any row with
                // fewer than six columns; a row with six or more columns passes, and columns past
                // index 5 are not read.
                if (dataArray.size() >= 6) {
                    Pair(dataArray,true)
                } else {
                    Pair(dataArray,false)
                }
            }.filter { it.second}.map {
                val dataArray = it.first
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
