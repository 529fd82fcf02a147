/*
 * Sends an update for a price-based monitor condition. It has the same shape as the
 * average-condition request, but uses StrategyId 1 and a DealPrice in place of Ma and Period. Gson
 * parses the reply into a MonitorConditionUpdate.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorConditionUpdate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class UpdatePriceConditionRequest(
    guid: String,
    authToken: String,
    targetId: String,
    conditionId: Long,
    operator: Int,
    dealPrice: Double
) : IISRequest.DataInterface<MonitorConditionUpdate> {

    override val path: String = AppRequest.Path.UPDATE_MONITOR_CONDITION.value
    /**
     * The values are captured at construction. StrategyId is the same constant for every instance,
     * and targetId is sent under "Commkey".
     */
    override val params: List<Pair<String, Any>> = listOf(
        "AppId" to IISRequest.appId,
        "Guid" to guid,
        "AuthToken" to authToken,
        "Commkey" to targetId,
        "ConditionId" to conditionId,
        "StrategyId" to 1,
        "Operator" to operator,
        "DealPrice" to dealPrice
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<MonitorConditionUpdate> = Deserializer()

    class Deserializer : IISResponseDeserializable<MonitorConditionUpdate> {
        override fun deserialize(content: String): MonitorConditionUpdate {
            // Malformed JSON makes Gson throw rather than return a value.
            return Gson().fromJson(content, MonitorConditionUpdate::class.java)
        }

    }
}
