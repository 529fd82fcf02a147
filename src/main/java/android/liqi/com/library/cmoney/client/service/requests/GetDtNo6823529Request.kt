/*
 * Builds the request for data table 6823529, which takes no per-call input, and turns its reply
 * into a list of Data6823529 rows. The request side supplies a fixed path, a parameter list
 * carrying the session Guid and AuthToken, and no body. The nested Deserializer reads the JSON
 * reply, walks the rows of its Data array and maps chosen column positions onto fields, converting
 * numeric text to nullable numbers.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6823529
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6823529Request :
    IISRequest.DataInterface<ArrayList<Data6823529>> {
    /**
     * Set once when the object is built, unlike params below, which is rebuilt on every access.
     */
    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * A getter, so Guid and AuthToken are read from UserService at each access; a request object
     * created before login still sends the current session values.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6823529",
            "ParamStr" to "SPMode=0;DTMode=0;",
            "AssignSPID" to "",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<ArrayList<Data6823529>> =
        GetDtNo6823529Request.Deserializer()

    //datano:6823529
    class Deserializer :
        IISResponseDeserializable<ArrayList<Data6823529>> {
        // Parses the whole reply into a JSON tree and expects an object whose Data member is an
        // array of arrays, one inner array per row. A reply without Data throws at asJsonArray
        // instead of giving an empty list.
        override fun deserialize(content: String): ArrayList<Data6823529> {
            val gson = Gson()
            val baseElement: JsonElement = gson.fromJson(content, JsonElement::class.java)
            val jsonArray = baseElement.asJsonObject["Data"].asJsonArray
            val resultList = ArrayList<Data6823529>()
            jsonArray.forEach { element ->
                val array = element.asJsonArray
                // rows with fewer than 61 columns are skipped
                if (array.size() >= 61) {
                    val obj = Data6823529(
                        commkey = array[0].asString,
                        name = array[1].asString,
                        PBR = array[33].asString.toDoubleOrNull(),
                        epsLastYea = array[34].asString.toDoubleOrNull(),
                        profitEPSLastYear = array[35].asString.toDoubleOrNull(),
                        profitEPSLastQuarter = array[36].asString.toDoubleOrNull(),
                        epsTrailingFourQuarters = array[37].asString.toDoubleOrNull(),
                        epsPredict = array[38].asString.toDoubleOrNull(),
                        epsPredictLastYear = array[39].asString.toDoubleOrNull(),
                        THEPSestimate = array[40].asString.toDoubleOrNull(),
                        totalProfitEPSLastQuarters = array[41].asString.toIntOrNull(),
                        totalProfitEPSTrailingFourQuarters = array[42].asString.toIntOrNull(),
                        totalOperatingProfitEPS = array[43].asString.toIntOrNull(),
                        totalMajoritySharesEPS = array[44].asString.toIntOrNull(),
                        totalInterestProfitMarginEPS = array[45].asString.toIntOrNull(),
                        totalTotalPureInterestProfitMarginEPS = array[46].asString.toIntOrNull(),
                        totalWeightProductEPS = array[47].asString.toIntOrNull(),
                        totalPureEPS = array[48].asString.toIntOrNull(),

                        stdPredictGrossMargin = array[53].asString.toDoubleOrNull(),
                        stdPredictOperatingProfitMargin = array[54].asString.toDoubleOrNull(),
                        stdPredictOperatingMargin = array[55].asString.toDoubleOrNull(),
                        stdPredictPure = array[56].asString.toDoubleOrNull(),
                        stdPredictROE = array[57].asString.toDoubleOrNull(),
                        stdPredictEPSLastQ1LastYear = array[58].asString.toDoubleOrNull(),
                        stdPredictEPSLastQ2LastYear = array[59].asString.toDoubleOrNull(),
                        stdPredictEPSLastQ3LastYear = array[60].asString.toDoubleOrNull()
                    )
                    resultList.add(obj)
                }
            }
            // Rows keep the order of the Data array, and an empty Data array gives an empty list.
            return resultList
        }

    }
}
