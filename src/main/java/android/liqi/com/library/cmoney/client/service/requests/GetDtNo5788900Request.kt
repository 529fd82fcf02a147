/*
 * Builds the DtNo 5788900 request and maps each row of the reply's "Data" array to a
 * `DtNoObject.Data5788900`. That object holds the row's id string and two float values. The
 * request takes no constructor input, so every instance sends identical parameters. Parsing never
 * filters rows.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * DtNo: 5788900
 */
class GetDtNo5788900Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data5788900>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * `ParamStr` and every other entry here are constants, so the list differs from the other DtNo
     * requests only in content, not in how it is built.
     */
    override val params: List<Pair<String, Any>>?
        get() {
            return listOf(
                    "action" to IISRequest.Action.GETDTNODATA.value,
                    "DtNo" to "5788900",
                    "ParamStr" to "SPMode=0;DTMode=0;",
                    "KeyMap" to "",
                    "FilterNo" to 0
            )
        }

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5788900>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5788900>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5788900>? {
            val result = JsonObjectDeserializer().deserialize(content)!!
            val dataArray = result.getAsJsonArray("Data")
            val tmpResult = arrayListOf<DtNoObject.Data5788900>()

            dataArray.forEach {
                val array = it.asJsonArray
                val assignId = array[0].asString
                // Cell 1 is skipped. Cells 2 and 3 are parsed as floats: "12.5" gives 12.5F, while
                // a blank or non-numeric cell gives 0F. A real zero therefore can't be told apart
                // from a missing value.
                val closePrice = array[2].asString.toFloatOrNull() ?: 0F
                val appreciationRatio = array[3].asString.toFloatOrNull() ?: 0F
                tmpResult.add(DtNoObject.Data5788900(assignId, closePrice, appreciationRatio))
            }
            // Each row adds exactly one entry, so the result has as many items as "Data" has rows.
            return tmpResult
        }
    }
}
