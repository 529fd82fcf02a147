/*
 * Builds the instant-trading query for a single stock and folds the reply into the
 * SymbolStockDetail the request was built with. The same instance feeds the query parameters and
 * receives the parsed update. Callers get back the object they already hold rather than a new one.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.SymbolStockDetail
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import java.util.Date

class GetStockDetailRequest(private val stockDetail: SymbolStockDetail, val guid: String?, val authToken: String?): IISRequest.DataInterface<SymbolStockDetail> {
    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<SymbolStockDetail> =
        Deserializer(stockDetail)
    override val path: String = IISRequest.Path.INSTANTTRADING.value
    /**
     * This is a getter, so code and statusCode are read from stockDetail each time params is
     * accessed and reflect its current state.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETSTOCKINSTANTDATA.value),
            Pair("commkey", stockDetail.code),
            Pair("statusCodes", stockDetail.statusCode),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    class Deserializer(private val stockDetail: SymbolStockDetail) : IISResponseDeserializable<SymbolStockDetail> {
        override fun deserialize(content: String): SymbolStockDetail {
            // Timestamps arrive as epoch seconds
            val deserializer = JsonDeserializer<Date> { json, _, _ -> if (json == null) null else Date(json.asLong * 1000) }
            val newData = GsonBuilder()
                .registerTypeAdapter(Date::class.java, deserializer)
                .create().fromJson(content, SymbolStockDetail::class.java)
            // The parsed object is only a carrier for the new values. The original stockDetail is
            // handed it and then returned, so anything holding that reference sees the update.
            stockDetail.processStockDetailUpdate(newData)
            return stockDetail
        }
    }
}
