/*
 * Requests DtNo 4305797 for one code and maps each returned row to a month label plus a float
 * growth rate. The code is embedded in ParamStr next to fixed range, order and table settings, and
 * no AssignID pair is sent. Parsing goes through JsonObjectDeserializer and tolerates bad rows and
 * bad numbers instead of failing on them.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * key: DtNo
 * value: 4305797
 */
class GetDtNo4305797Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4305797>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value
    override val body: String? = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4305797>> = GetDtNo4305797Request.Deserializer()

    override val params: List<Pair<String, Any?>> get() {
        val action = "action" to IISRequest.Action.GETDTNODATA.value
        val dtNo = "DtNo" to "4305797"
        // For example, code "2330" yields
        // "AssignID=2330;DTMode=0;DTRange=25;DTOrder=1;MajorTable=M527;MTPeriod=3;".
        val paramStr = "ParamStr" to "AssignID=${code};DTMode=0;DTRange=25;DTOrder=1;MajorTable=M527;MTPeriod=3;"
        val keyMap = "KeyMap" to ""
        val filterNo = "FilterNo" to 0

        return listOf(
            action,
            dtNo,
            paramStr,
            keyMap,
            filterNo
        )
    }

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4305797>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data4305797>? {

            // A null parse result is turned into a NullPointerException rather than an empty list.
            val jsonObject = JsonObjectDeserializer().deserialize(content) ?: throw NullPointerException()

            val jsonArray = jsonObject.getAsJsonArray("Data")

            val data = arrayListOf<DtNoObject.Data4305797>()

            for (element in jsonArray) {
                val rowArray = element.asJsonArray

                // Only rows with exactly two cells are used; any other row is dropped silently, so
                // the result can be shorter than "Data".
                if (rowArray.size() != 2) continue

                // The month stays as the raw string and is not parsed into a date, unlike in the
                // 4172860 request.
                val month = rowArray[0].asString
                // A text that won't parse falls back to 0f, so "12.5" gives 12.5f and "--" gives
                // 0f, which looks the same as a real zero.
                val growthRate = rowArray[1].asString.toFloatOrNull() ?: 0f

                data.add(DtNoObject.Data4305797(
                    month = month,
                    growthRate = growthRate
                ))
            }

            return data
        }
    }
}
