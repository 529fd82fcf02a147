/*
 * Describes a data query for one code whose JSON reply becomes a list of dated margin and
 * short-selling rows. The request side supplies the path, the params and a null body, and the
 * nested Deserializer walks the "Data" array row by row. Rows whose first cell does not parse as a
 * yyyyMMdd date are skipped. The six figures are kept as the server's strings and are not
 * converted.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray

class GetDtNo4030055Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4030055>> {

    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    /**
     * A new list is built on each read. Only ParamStr carries code, so code 1234 yields
     * "SPMode=0;DTMode=0;AssignID=1234;".
     */
    override val params: List<Pair<String, Any>>
        get() = mutableListOf<Pair<String, Any>>().apply {
            add(Pair("action", IISRequest.Action.GETDTNODATA.value))
            add(Pair("DtNo", "4030055"))
            add(Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=${code};"))
            add(Pair("AssignID", ""))
            add(Pair("KeyMap", ""))
            add(Pair("FilterNo", 0))
        }

    override val body: String?
        get() = null

    /**
     * The deserializer is created once with the request object, not on each access.
     */
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4030055>> = Deserializer()


    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4030055>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data4030055>? {

            // turn to json object
            val jsonObj = JsonObjectDeserializer().deserialize(content)!!

            // A missing Data key throws here, because the result is typed as a non-null JsonArray.
            val dataJsonArray: JsonArray = jsonObj.getAsJsonArray("Data")

            // collect all data to list
            val arrayList: ArrayList<DtNoObject.Data4030055> = ArrayList()

            dataJsonArray.forEach {
                // If a row is not an array, or has fewer than seven cells, the call throws and
                // aborts the whole parse instead of skipping that row.
                val jsonArray = it.asJsonArray

                // 交易日期
                val date = jsonArray[0].asString.toDate("yyyyMMdd") ?: return@forEach

                // Columns one to six are read in fixed order: change and balance of margin
                // purchases, then of short selling, then the short-to-margin and day-trade ratios.
                val marginTradingChange = jsonArray[1].asString
                val marginTrading = jsonArray[2].asString
                val shortSellingChange = jsonArray[3].asString
                val shortSelling = jsonArray[4].asString
                val marginFinancingRatio = jsonArray[5].asString
                val dayTradeRatio = jsonArray[6].asString

                arrayList.add(DtNoObject.Data4030055(
                        date = date,
                        marginTradingChange = marginTradingChange,
                        marginTrading = marginTrading,
                        shortSellingChange = shortSellingChange,
                        shortSelling = shortSelling,
                        marginFinancingRatio = marginFinancingRatio,
                        dayTradeRatio = dayTradeRatio
                ))

            }

            // This is never null. An empty Data array, or one where no row's date parses, gives an
            // empty list.
            return arrayList
        }

    }

}
