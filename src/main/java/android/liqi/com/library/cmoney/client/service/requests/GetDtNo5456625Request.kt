/*
 * Builds a GETDTNODATA query for data set 5456625, limited to one code, and parses the reply into
 * DtNoObject.Data5456625 rows keyed by a year-month date. Params are fixed at construction, and
 * the code travels only inside ParamStr.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo5456625Request(private val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5456625>> {
    override val body: String? = null
    override val path : String = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5456625>> = Deserializer()
    override val params = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "5456625"),
            Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=$code;"),
            Pair("AssignID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0)
    )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5456625>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5456625>? {
            // If JsonObjectDeserializer returns null, the !! throws a NullPointerException instead
            // of returning an empty list.
            val obj = JsonObjectDeserializer().deserialize(content)
            val objs = obj!!.getAsJsonArray("Data")
            val result = ArrayList<DtNoObject.Data5456625>()
            objs.forEach {
                it.asJsonArray.let {
                    // Column 0 must parse with pattern yyyyMM, for example "202401". When toDate
                    // yields null, return@forEach skips only this row, and columns 1 to 3 are
                    // never read.
                    it[0].asString.toDate("yyyyMM")?.let { date ->
                        result.add(DtNoObject.Data5456625(date, it[1].asString, it[2].asString, it[3].asString))
                    } ?: return@forEach
                }

            }

            return result
        }
    }
}
