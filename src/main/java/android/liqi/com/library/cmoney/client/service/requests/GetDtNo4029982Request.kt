/*
 * Describes a data query for one code and turns its JSON reply into a list of dated rows, each
 * holding four net buy/sell values. The request side supplies the path, the params and a null
 * body. The nested Deserializer reads the "Data" array, skips rows whose date does not parse, and
 * keeps each value as the server's string.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonArray

class GetDtNo4029982Request(val code: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data4029982>> {

    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    /**
     * A new list is built on each read. Only ParamStr carries code: code 1234 gives
     * "SPMode=0;DTMode=0;AssignID=1234;", while the separate AssignID pair stays empty.
     */
    override val params: List<Pair<String, Any>>
        get() = mutableListOf<Pair<String, Any>>().apply {
            add(Pair("action", IISRequest.Action.GETDTNODATA.value))
            add(Pair("DtNo", "4029982"))
            add(Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=${code};"))
            add(Pair("AssignID", ""))
            add(Pair("KeyMap", ""))
            add(Pair("FilterNo", 0))
        }

    override val body: String?
        get() = null

    /**
     * One Deserializer is created per request object and is reused for every response.
     */
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data4029982>> = Deserializer()


    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data4029982>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data4029982>? {

            // turn to json object
            val jsonObj = JsonObjectDeserializer().deserialize(content)!!

            // If the reply has no Data array, this line throws, because the result is assigned to
            // a non-null JsonArray. The !! above throws in the same way when the content cannot be
            // turned into an object.
            val dataJsonArray: JsonArray = jsonObj.getAsJsonArray("Data")

            // collect all data to list
            val arrayList: ArrayList<DtNoObject.Data4029982> = ArrayList()

            dataJsonArray.forEach {
                // If a row is not an array, or has fewer than five cells, the call throws and the
                // whole parse ends instead of that row being skipped.
                val jsonArray = it.asJsonArray

                // 交易日期
                val date = jsonArray[0].asString.toDate("yyyyMMdd") ?: return@forEach

                // 外資、投信、自營商、自營避險
                val foreign = jsonArray[1].asString // 外資
                // Cells are read by position, so the server's column order must stay date, then
                // the four net buy/sell values.
                val investment = jsonArray[2].asString // 投信
                val dealer = jsonArray[3].asString // 自營商
                val dealerHedging = jsonArray[4].asString // 自營避險

                arrayList.add(DtNoObject.Data4029982(
                        date = date,
                        foreign = foreign,
                        investment = investment,
                        dealer = dealer,
                        dealerHedging = dealerHedging
                ))

            }

            // This never returns null. An empty Data array, or one where no date parses, gives an
            // empty list.
            return arrayList
        }

    }

}
