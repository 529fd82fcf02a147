/*
 * Asks the server for a stock's trend amount using the stock id plus the user's guid and token,
 * and reads the reply's "Amount" field as an Int. The parameter list is fixed at construction.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class GetAskStockTrendAmountRequest (
    stockID: String,
    guid: String,
    authToken: String
) : IISRequest.DataInterface<Int> {

    override val body: String? = null

    override val path = IISRequest.Path.MOBILECODE.value

    override val params: List<Pair<String, Any>> = listOf(
        "action" to IISRequest.Action.GETASKSTOCKTRENDAMOUNT.value,
        "guid" to guid,
        "authtoken" to authToken,
        "appId" to IISRequest.appId,
        "StockId" to stockID
    )

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Int> {

        // Returns 0 when JsonObjectDeserializer yields null or the object has no "Amount" field;
        // otherwise returns that field as an Int.
        override fun deserialize(content: String): Int {
            val jsonObjectDeserializer = JsonObjectDeserializer()
            jsonObjectDeserializer.deserialize(content)?.let { json ->
                json.get("Amount")?.let { amount ->
                    return amount.asInt
                } ?: return 0
        }
            return 0
        }
    }
}
