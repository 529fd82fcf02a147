/*
 * Builds a GETDTNODATA query for data set 5457255, limited to one code, and parses the reply into
 * DtNoObject.Data5457255 rows keyed by a full calendar date. The code is embedded in ParamStr as
 * "AssignID=code;", while the standalone AssignID pair is sent empty.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetDtNo5457255Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5457255>> {
    override val body: String? = null
    override val path : String = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5457255>> = Deserializer()
    override val params = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "5457255"),
            Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=$code;"),
            Pair("AssignID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0)
    )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5457255>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5457255>? {
            // The !! turns a null parse result into a NullPointerException, which ends the whole
            // deserialization rather than producing a partial list.
            val obj = JsonObjectDeserializer().deserialize(content)
            val objs = obj!!.getAsJsonArray("Data")
            val result = ArrayList<DtNoObject.Data5457255>()
            objs.forEach {
                it.asJsonArray.let {
                    // Column 0 must match yyyyMMdd, for example "20240131". Rows where toDate
                    // yields null are dropped through return@forEach. A parsed row needs eight
                    // entries, and columns 1 to 7 are taken as strings.
                    it[0].asString.toDate("yyyyMMdd")?.let { date ->
                        result.add(DtNoObject.Data5457255(date, it[1].asString, it[2].asString, it[3].asString, it[4].asString, it[5].asString, it[6].asString, it[7].asString))
                    } ?: return@forEach
                }
            }

            return result
        }
    }
}
