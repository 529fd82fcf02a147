/*
 * Builds a request for one commodity's tick data and maps the flat JSON reply into an
 * InternationalTickResult holding a nested Tick. The params carry the commodity key and status
 * code with the app id, guid and auth token; the body is always null.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.InternationalTickResult
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.util.Date

class GetInternationalTickRequest(private val commonKey: String,
                                  private val statusCode: String): IISRequest.DataInterface<InternationalTickResult> {
    override val path: String
        get() = IISRequest.Path.INTERNATIONAL_TRADING.value
    /**
     * A getter, so guid and authToken are read from UserService each time the list is built.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GET_INTERNATIONAL_TICKS.value),
                Pair("Commkey", commonKey),
                Pair("StatusCode", statusCode),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken))
    override val body: String?
        get() = null
    override val deserializer: ResponseDeserializable<InternationalTickResult> = Deserializer()

    class Deserializer: IISResponseDeserializable<InternationalTickResult> {
        // Declared nullable but never returns null here; a missing key gives a null element, and
        // the following as* call throws.
        override fun deserialize(content: String): InternationalTickResult? {
            val json = Gson().fromJson<JsonElement>(content, JsonElement::class.java).asJsonObject
            // Prices and volume are kept as the strings sent, and highestPrice is read from
            // "CeilingPrice". MarketTime 1500000000 times 1000 gives 1500000000000 milliseconds
            // for Date.
            return InternationalTickResult(
                    isSuccess = json["IsSuccess"].asBoolean,
                    responseCode = json["ResponseCode"].asInt,
                    responseMsg = json["ResponseMsg"].asString,
                    statusCode = json["StatusCode"].asString,
                    tick = InternationalTickResult.Tick(
                            code = json["Commkey"].asString,
                            prevClose = json["PrevClose"].asString,
                            // MarketTime is given in seconds
                            tickTime = Date(json["MarketTime"].asLong.times(1000)),
                            refPrice = json["RefPr"].asString,
                            salePrice = json["SalePr"].asString,
                            priceChange = json["PriceChange"].asString,
                            quoteChange = json["QuoteChange"].asString,
                            openPrice = json["OpenPrice"].asString,
                            highestPrice = json["CeilingPrice"].asString,
                            lowestPrice = json["LowestPrice"].asString,
                            totalVolume = json["TotalQty"].asString
                    )
            )
        }
    }

}
