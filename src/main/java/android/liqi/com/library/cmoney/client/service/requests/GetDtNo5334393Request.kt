/*
 * Requests DtNo 5334393 data for one code and converts each "Data" row into a
 * DtNoObject.Data5334393 keyed by a year-month date. Unlike the other two requests here, its
 * params carry no AppId, Guid or AuthToken.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * 獲取 DtNo 5334393 的資料
 */
class GetDtNo5334393Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5334393>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    /**
     * The code goes only into ParamStr, and the separate AssignID parameter is always sent empty.
     */
    override val params: List<Pair<String, Any?>> get() =
        listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "5334393"),
            Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=$code;"),
            Pair("AssignID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0)
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5334393>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5334393>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5334393>? {
            // If JsonObjectDeserializer returns null, the !! throws a NullPointerException here
            // instead of giving back a null or empty list.
            val json = JsonObjectDeserializer().deserialize(content)!!
            val dataJson = json.getAsJsonArray("Data")

            val list = arrayListOf<DtNoObject.Data5334393>()

            dataJson.forEach { dataJson ->
                val data = dataJson.asJsonArray
                // A row whose first column gives null from toDate with the "yyyyMM" pattern is
                // skipped. Every other row must have at least 9 columns, because there is no size
                // check like the 11-column one for DtNo 5212852.
                data[0].asString.toDate("yyyyMM")?.let {
                    // Columns 1 to 8 are passed on as strings with no numeric parsing.
                    list.add(
                        DtNoObject.Data5334393(
                            it,
                            data[1].asString,
                            data[2].asString,
                            data[3].asString,
                            data[4].asString,
                            data[5].asString,
                            data[6].asString,
                            data[7].asString,
                            data[8].asString
                        )
                    )
                }
            }

            return list
        }
    }
}
