/*
 * Describes a ChipK request that fetches net-buy/net-sell data for one stock and turns the reply
 * into a date-ordered map. The request side supplies path and query params with no body, and the
 * nested Deserializer maps each Data row to a NetBuySell keyed by date.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.NetBuySell
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

import java.util.TreeMap

class GetNetBuyNetSellRequest(
        private val stockId: String,
        val guid: String?,
        val authToken: String?
) : ChipKRequest.DataInterface<TreeMap<String, NetBuySell>> {
    override val path: String
        get() = ChipKRequest.Path.CHIP_K.value
    /**
     * Rebuilt on every access; guid and authToken may be null and are still added as Pair(name,
     * null), hence the Any? type.
     */
    override val params: List<Pair<String, Any?>>?
        get() {
            val pairs = mutableListOf<Pair<String, Any?>>()

            pairs.add(Pair("action", ChipKRequest.Action.GET_CHIP_K_DATA.value))
            pairs.add(Pair("fundId", ChipKRequest.FundId.NET_BUY_NET_SELL.value))
            // The stock id is sent under the generic key params.
            pairs.add(Pair("params", stockId))
            pairs.add(Pair("AppId", ChipKRequest.appId))
            pairs.add(Pair("Guid", guid))
            pairs.add(Pair("AuthToken", authToken))
            return pairs
        }

    /**
     * No body: everything travels in the query parameters.
     */
    override val body: String? = null

    override val deserializer: ResponseDeserializable<TreeMap<String, NetBuySell>> = Deserializer()


    class Deserializer : IISResponseDeserializable<TreeMap<String, NetBuySell>> {
        override fun deserialize(content: String): TreeMap<String, NetBuySell> {
            // A TreeMap keeps keys in String order, which matches date order only if all dates
            // share one fixed-width format; a repeated date replaces the earlier row.
            val map = TreeMap<String, NetBuySell>()
            // Throws rather than returning an empty map if the inner deserializer yields null or
            // Data is missing or not an array; an empty Data array gives an empty map.
            val json = JsonObjectDeserializer().deserialize(content)!!
            // each row is a positional array of 24 string columns, keyed by its date
            json["Data"].asJsonArray.forEach {
                val array = it.asJsonArray
                // Each get(i).asString throws if the row has fewer than 24 entries or an entry
                // cannot be read as a string, so one bad row aborts the whole parse.
                val date = array.get(0).asString
                val tradingshares = array.get(1).asString
                val netbuy = array.get(2).asString
                val strongerculpritbrokers = array.get(3).asString
                val weakerculpritbrokers = array.get(4).asString
                val column5 = array.get(5).asString
                val strongerruffians = array.get(6).asString
                val weakerruffians = array.get(7).asString

                val column8 = array.get(8).asString
                val column9 = array.get(9).asString
                val column10 = array.get(10).asString
                val column11 = array.get(11).asString
                val column12 = array.get(12).asString
                val column13 = array.get(13).asString
                val column14 = array.get(14).asString
                val column15 = array.get(15).asString
                val column16 = array.get(16).asString
                val column17 = array.get(17).asString
                val column18 = array.get(18).asString
                val column19 = array.get(19).asString
                val column20 = array.get(20).asString
                val column21 = array.get(21).asString
                val column22 = array.get(22).asString
                val column23 = array.get(23).asString


                // Arguments are positional in column order 0 to 23; since all are Strings,
                // reordering them would silently swap fields.
                map[date] = NetBuySell(date, tradingshares, netbuy, strongerculpritbrokers, weakerculpritbrokers,
                        column5, strongerruffians, weakerruffians,
                        column8, column9, column10, column11, column12, column13, column14, column15,
                        column16, column17, column18, column19, column20, column21, column22, column23)
            }

            return map
        }
    }
}
