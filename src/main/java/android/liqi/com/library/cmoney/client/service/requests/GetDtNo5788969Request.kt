/*
 * Builds the DtNo 5788969 request for one assign id and turns the reply's "Data" rows into
 * `DtNoObject.Data5788969` entries. Each entry holds a date, four price strings and a volume
 * string. The id is inserted into `ParamStr`. The nested `Deserializer` keeps only rows that have
 * exactly ten cells and a date that parses.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * DtNo: 5788969
 */
class GetDtNo5788969Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5788969>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any>>?
        get() {
            // The id is placed at the end of `ParamStr`: code "2330" gives
            // "SPMode=0;DTMode=0;AssignID=2330;".
            return listOf(
                    "action" to IISRequest.Action.GETDTNODATA.value,
                    "DtNo" to "5788969",
                    "ParamStr" to "SPMode=0;DTMode=0;AssignID=$code;",
                    "KeyMap" to "",
                    "FilterNo" to 0
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5788969>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5788969>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5788969>? {
            val result = JsonObjectDeserializer().deserialize(content)!!
            val dataArray = result.getAsJsonArray("Data")
            val tmpResult = arrayListOf<DtNoObject.Data5788969>()

            dataArray.forEach { json ->
                val array = json.asJsonArray
                // Rows that don't have exactly ten cells are skipped silently. This check keeps
                // the fixed read of index 9 below from going out of range.
                if (array.size() != 10) return@forEach

                // A null date from the "yyyyMMdd" parse drops the row even when its size is
                // correct.
                val date = array[0].asString.toDate("yyyyMMdd")
                date?.let {
                    // Cells 1 to 4 and 9 are kept as unparsed strings, and cells 5 to 8 are
                    // ignored. Unlike 5788900, no numeric conversion or 0 default happens here.
                    val openPrice = array[1].asString
                    val highPrice = array[2].asString
                    val lowPrice = array[3].asString
                    val closePrice = array[4].asString
                    val closeVolume = array[9].asString
                    tmpResult.add(DtNoObject.Data5788969(date, openPrice, highPrice, lowPrice, closePrice, closeVolume))
                }
            }
            return tmpResult
        }
    }
}
