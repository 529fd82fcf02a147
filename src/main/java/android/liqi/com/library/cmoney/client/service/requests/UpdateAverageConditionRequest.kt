/*
 * Sends an update for one monitor condition and parses the reply. The constructor arguments plus
 * the fixed StrategyId and Period values become query parameters for the UPDATE_MONITOR_CONDITION
 * path, with no body. Gson turns the JSON reply into a MonitorConditionUpdate.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorConditionUpdate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class UpdateAverageConditionRequest(
    guid: String,
    authToken: String,
    targetId: String,
    conditionId: Long,
    operator: Int,
    ma: Int
) : IISRequest.DataInterface<MonitorConditionUpdate> {

    /**
     * The path comes from AppRequest.Path, not IISRequest.Path, even though the class implements
     * IISRequest.DataInterface.
     */
    override val path: String = AppRequest.Path.UPDATE_MONITOR_CONDITION.value
    /**
     * Built once at construction, so later changes to the inputs are not seen. targetId is sent
     * under "Commkey". StrategyId and Period are the same constants for every instance.
     */
    override val params: List<Pair<String, Any>> = listOf(
        "AppId" to IISRequest.appId,
        "Guid" to guid,
        "AuthToken" to authToken,
        "Commkey" to targetId,
        "ConditionId" to conditionId,
        "StrategyId" to 3,
        "Operator" to operator,
        "Ma" to ma,
        "Period" to 2
    )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<MonitorConditionUpdate> = Deserializer()

    class Deserializer : IISResponseDeserializable<MonitorConditionUpdate> {
        override fun deserialize(content: String): MonitorConditionUpdate {
            // A new Gson is made on each call. A malformed body makes Gson throw rather than
            // return a value.
            return Gson().fromJson(content, MonitorConditionUpdate::class.java)
        }
    }
}
