/*
 * Builds an IIS GETDTNODATA query for a market index's daily K-line rows, keyed by commKey, and
 * turns the reply into a list of BoringChanMarketDayK. The request carries fixed parameters and no
 * body. Its nested Deserializer reads the "Data" array row by row, parses column 0 as a yyyyMMdd
 * date and maps columns 1 to 12 by position onto the constructor's named arguments.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.cmoney.client.service.requests.IISRequest
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray

/**
大盤K線查詢 (DtNo 8746809)，commKey 為 AssignID
*/

class BoringChangMarketIndexDayKRequest(commKey: String) : IISRequest.DataInterface<List<BoringChanMarketDayK>> {
    override val path: String = IISRequest.Path.GETDTNODATA.value
    /**
     * commKey is placed verbatim between "AssignID=" and the next semicolon, so commKey "ABC"
     * yields "AssignID=ABC;DTMode=0;..." and every other setting stays fixed.
     */
    override val params: List<Pair<String, Any>> = listOf(
        "action" to IISRequest.Action.GETDTNODATA.value,
        "DtNo" to "8746809",
        "ParamStr" to "AssignID=${commKey};DTMode=0;DTRange=150;DTOrder=1;MajorTable=M002;MTPeriod=0;",
        "AssignSPID" to "",
        "KeyMap" to "",
        "FilterNo" to 0
    )
    override val deserializer: ResponseDeserializable<List<BoringChanMarketDayK>> = Deserializer()
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<List<BoringChanMarketDayK>> {
        override fun deserialize(content: String): List<BoringChanMarketDayK>? {
            // The not-null assertion throws when the content does not parse to a JSON object, so a
            // malformed reply fails here rather than producing an empty list.
            val jsonObject = JsonObjectDeserializer().deserialize(content)!!
            val dataList: JsonArray = jsonObject.getAsJsonArray("Data")
            // Rows are added in the order they appear in Data.
            return ArrayList<BoringChanMarketDayK>().apply {
                for (data in dataList) {
                    // Every row must be a JSON array of at least 13 elements; a non-array row or a
                    // shorter one throws instead of being skipped.
                    val dataArray: JsonArray = data.asJsonArray
                    // A row whose first column does not parse as yyyyMMdd gives null, so that row
                    // is silently dropped and later rows still load; "20240131" parses, while
                    // "2024-01-31" would be skipped.
                    dataArray[0].asString.toDate("yyyyMMdd")?.let { date ->
                        /**
                        日期^收盤價^昨日收盤^平均張數^開盤價^量^最低^最高^內外盤^籌碼線^分點籌碼^分點名稱^多空指標
                         */
                        // The arguments were named after the stock columns above, which
                        // BoringChanMarketDayK does not have; its fields take the columns in the
                        // order it declares them.
                        add(
                            BoringChanMarketDayK(
                                date = date,
                                open = dataArray[1].asString,
                                high = dataArray[2].asString,
                                low = dataArray[3].asString,
                                close = dataArray[4].asString,
                                volume = dataArray[5].asString,
                                foreign_investor_open_interest = dataArray[6].asString,
                                foreign_investor_net_buy_sell = dataArray[7].asString,
                                dealer_open_interest_MTX = dataArray[8].asString,
                                investment_trust_open_interest_MTX = dataArray[9].asString,
                                foreign_investor_open_interest_MTX = dataArray[10].asString,
                                retail_investors_open_interest_MTX = dataArray[11].asString,
                                amount = dataArray[12].asString
                            )
                        )
                    }
                }
            }
        }
    }
}
