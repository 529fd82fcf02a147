/*
 * Sends an ask-for-stock-trend action for one stock to the mobile-code path with the given user
 * credentials, and reads the reply as a single success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

class AskForStockTrendRequest(
    stockID: String,
    guid: String,
    authToken: String
) : IISRequest.DataInterface<Boolean> {

    override val body: String? = null

    override val path: String = IISRequest.Path.MOBILECODE.value

    /**
     * Built at construction from the constructor arguments. Those arguments are not kept as
     * properties.
     */
    override val params: List<Pair<String, Any>> = listOf(
        "action" to IISRequest.Action.ASKFORSTOCKTREND.value,
        "guid" to guid,
        "authtoken" to authToken,
        "appId" to IISRequest.appId,
        "StockId" to stockID
    )

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        // If the parsed object or its IsSuccess field is null, the result is false instead of an
        // exception.
        override fun deserialize(content: String): Boolean = JsonObjectDeserializer().deserialize(content)?.get("IsSuccess")?.asBoolean ?: false
    }
}
