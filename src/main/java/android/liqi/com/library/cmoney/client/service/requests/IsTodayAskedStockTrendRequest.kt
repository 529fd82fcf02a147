/*
 * Asks the IIS mobile-code endpoint whether a stock-trend question was already asked today for one
 * stock, using the caller's own guid and token.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class IsTodayAskedStockTrendRequest(stockID: String, guid: String, authToken: String) : IISRequest.DataInterface<Boolean> {
    /**
     * The parameter names here are lower-case guid, authtoken and appId, unlike the capitalised
     * names other IIS requests send.
     */
    override val params = listOf<Pair<String, Comparable<*>>>(
            "action" to IISRequest.Action.ISTODAYASKEDSTOCKTREND.value,
            "guid" to guid,
            "authtoken" to authToken,
            "appId" to IISRequest.appId,
            "StockId" to stockID
    )
    override val deserializer = Deserializer()
    override val path = IISRequest.Path.MOBILECODE.value
    override val body: String? = null

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            // An absent IsAsked key or a null parse gives false.
            return JsonObjectDeserializer().deserialize(content)?.get("IsAsked")?.asBoolean ?: false
        }
    }
}
