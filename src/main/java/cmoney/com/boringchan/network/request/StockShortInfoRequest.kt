/*
 * Requests one DtNo table and reduces the reply to the set of stock ids it contains. Parameters
 * are rebuilt on each access from the DtNo code plus fixed mode strings, and the deserializer
 * reads the "Data" rows through StockShortInfoCollection.
 */
package cmoney.com.boringchan.network.request

import com.google.gson.GsonBuilder

class StockShortInfoRequest(private val dtNo: BoringChanRequest.DtNo) :
    BoringChanRequest.DataInterface<HashSet<String>> {

    override val body = null

    override val params: List<Pair<String, Any>>
        get() = listOf(
            "action" to BoringChanRequest.Action.GET_DTNO_DATA.value,
            "DtNo" to dtNo.code,
            "ParamStr" to "SPMode=2;DTMode=0;",
            "AssignSPID" to "",
            "KeyMap" to "",
            "FilterNo" to 0
        )

    override val path = BoringChanRequest.Path.GET_DTNO_DATA.value

    override val deserializer: BoringChanResponseDeserializable<HashSet<String>> =
        StockShortInfoRequest.Deserializer()

    class Deserializer :
        BoringChanResponseDeserializable<HashSet<String>> {

        // Column of each data row that holds the stock id
        private val stockIdIndex = 0

        override fun deserialize(content: String): HashSet<String> {
            val gson = GsonBuilder().create()
            val set = HashSet<String>()

            gson.fromJson(content, StockShortInfoCollection::class.java)
                .Data.forEach {
                // Empty rows are skipped and repeated ids collapse, so rows ["2330","x"],
                // ["2330"], [] give {"2330"}.
                if (it.size > stockIdIndex) set.add(it[stockIdIndex])
            }

            return set
        }
    }
}
