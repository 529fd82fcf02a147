/*
 * Builds the request that fetches one monitor condition by its id and turns the reply into a
 * MonitorDetail. The condition id goes into the query params and, together with the strategy id,
 * into the Deserializer. The Deserializer picks the strategy type when it is constructed and later
 * decodes the reply body into that type.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import cmoney.com.boringchan.model.MonitorDetail
import cmoney.com.boringchan.model.api.MonitorStrategy
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * Both constructor ids are handed to the Deserializer so it can decode the reply without further
 * state, while only conditionId is sent to the server.
 */
class GetMonitorDetailRequest(private val conditionId: Long, strategyId: Int) : BoringChanRequest.DataInterface<MonitorDetail> {

    /**
     * This list is evaluated once when the request object is built, so guid and authToken are read
     * from UserService at that moment, not when the request is sent.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", BoringChanRequest.Action.GET_CONDITION_DETAIL.value),
            Pair("conditionId", conditionId),
            Pair("appId", 9),
            Pair("guid", UserService.instance.guid),
            Pair("authToken", UserService.instance.authToken)
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<MonitorDetail> = Deserializer(conditionId, strategyId)

    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value

    /**
     * The Deserializer keeps its own conditionId because it does not read the id from the reply
     * body and copies it straight into the result.
     */
    class Deserializer(private val conditionId: Long, strategyId: Int) : BoringChanResponseDeserializable<MonitorDetail> {

        // The strategy id selects the concrete strategy type; unknown ids fall back to Price.
        private val typeToken: Type = when (strategyId) {
            // Each branch builds an anonymous TypeToken subclass so that Gson gets the concrete
            // class at runtime; for example, strategyId 3 yields AvgLine and 99 falls through to
            // Price.
            1 -> object : TypeToken<MonitorStrategy.Price>() {}.type
            2 -> object : TypeToken<MonitorStrategy.ReachTarget>() {}.type
            3 -> object : TypeToken<MonitorStrategy.AvgLine>() {}.type
            4 -> object : TypeToken<MonitorStrategy.Level>() {}.type
            5 -> object : TypeToken<MonitorStrategy.Moving>() {}.type
            6 -> object : TypeToken<MonitorStrategy.DealQuantity>() {}.type
            7 -> object : TypeToken<MonitorStrategy.BidPrice>() {}.type
            8 -> object : TypeToken<MonitorStrategy.AskPrice>() {}.type
            9 -> object : TypeToken<MonitorStrategy.TotalPrice>() {}.type
            10 -> object : TypeToken<MonitorStrategy.BreakHighestOrLowest>() {}.type
            11 -> object : TypeToken<MonitorStrategy.MainNetBuyNetSell>() {}.type
            12 -> object : TypeToken<MonitorStrategy.ForeignNetBuyNetSell>() {}.type
            13 -> object : TypeToken<MonitorStrategy.InvestmentNetBuyNetSell>() {}.type
            14 -> object : TypeToken<MonitorStrategy.DealerNetBuyNetSell>() {}.type
            15 -> object : TypeToken<MonitorStrategy.BrokerageNetBuyNetSell>() {}.type
            else -> object : TypeToken<MonitorStrategy.Price>() {}.type
        }

        override fun deserialize(content: String): MonitorDetail {
            // Parses the whole reply but keeps only the nested Conditions object, which carries
            // both the key and the strategy fields.
            val jsonObject = Gson().fromJson(content, JsonObject::class.java).getAsJsonObject("Conditions")
            val commKey = jsonObject["CommKey"].asString
            // Decodes that same Conditions object a second time as the subtype chosen by
            // typeToken, because CommKey and the strategy fields sit side by side in one JSON
            // object.
            val monitorStrategy = Gson().fromJson<MonitorStrategy>(jsonObject, typeToken)
            return MonitorDetail(commKey, conditionId, monitorStrategy)
        }
    }
}
