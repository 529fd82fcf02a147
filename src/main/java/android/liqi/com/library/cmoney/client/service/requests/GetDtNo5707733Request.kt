/*
 * Builds the DtNo 5707733 data request for one index code, day range and date order, and turns the
 * reply into a list of `DtNoObject.Data5707733` rows. The request side is the `path`, `params` and
 * `body` properties. The nested `Deserializer` parses the JSON reply and walks its "Data" array.
 * Each row's first cell becomes a date parsed with the "yyyyMMdd" pattern, and the next eight
 * cells are passed on as raw strings.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DateOrder
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * DtNo: 5707733
 */
class GetDtNo5707733Request(private val indexCode: String, private val dataDays: Int, private val dateOrder: DateOrder) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5707733>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * A custom getter rebuilds the list on every read. Its `ParamStr` joins the constructor values
     * into semicolon-separated key=value pairs: indexCode "X", dataDays 20 and a `dateOrder` whose
     * code is c give "AssignID=X;DTMode=0;DTRange=20;DTOrder=c;…".
     */
    override val params: List<Pair<String, Any>>?
        get() {
            return listOf(
                    "action" to IISRequest.Action.GETDTNODATA.value,
                    "DtNo" to "5707733",
                    "ParamStr" to "AssignID=$indexCode;DTMode=0;DTRange=$dataDays;DTOrder=${dateOrder.code};MajorTable=M254;MTPeriod=0;",
                    "AssignID" to "",
                    "KeyMap" to "",
                    "FilterNo" to 0
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5707733>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5707733>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5707733>? {
            // The `!!` makes a reply that the JSON deserializer turns into null throw a
            // `NullPointerException` instead of returning null.
            val result = JsonObjectDeserializer().deserialize(content)!!
            val dataArray = result.getAsJsonArray("Data")
            val tmpResult = arrayListOf<DtNoObject.Data5707733>()

            dataArray.forEach {
                val array = it.asJsonArray
                // A row whose first cell yields a null date is dropped whole. Kept rows are read
                // at fixed positions 1 to 8, so a row shorter than nine cells makes the indexing
                // throw.
                val date = array[0].asString.toDate("yyyyMMdd")
                date?.let {
                    val closePrice = array[1].asString
                    val appreciation = array[2].asString
                    val appreciationRatio = array[3].asString
                    val totalVolume = array[4].asString
                    val ratioExcess = array[5].asString
                    val ratioBelow = array[6].asString
                    val unusual = array[7].asString
                    val userCount = array[8].asString
                    tmpResult.add(DtNoObject.Data5707733(date, closePrice, appreciation, appreciationRatio, totalVolume, ratioExcess, ratioBelow, unusual, userCount))
                }
            }
            // If "Data" has no rows, or every date fails to parse, an empty list is returned
            // rather than null.
            return tmpResult
        }
    }
}
