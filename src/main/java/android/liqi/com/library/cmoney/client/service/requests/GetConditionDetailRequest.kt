/*
 * Describes a request for the details of one monitor condition, chosen by conditionId. It uses the
 * Guid and AuthToken the caller supplies. Gson maps the whole response body onto
 * MonitorConditionDetail.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorConditionDetail
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetConditionDetailRequest(val guid: String, val authToken: String, val conditionId: Long) : IISRequest.DataInterface<MonitorConditionDetail> {

    override val body: String? = null

    override val deserializer: ResponseDeserializable<MonitorConditionDetail> = Deserializer()

    override val path: String = AppRequest.Path.GET_CONDITION_DETAIL.value

    /**
     * This list is rebuilt on each read and carries no action entry. Its values are never null,
     * because the constructor takes only non-null types.
     */
    override val params: List<Pair<String, Any>>
        get() {
            return listOf(
                Pair("AppId", IISRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken),
                Pair("ConditionId", conditionId)
            )
        }

    class Deserializer: IISResponseDeserializable<MonitorConditionDetail> {
        override fun deserialize(content: String): MonitorConditionDetail {
            return Gson().fromJson(content, MonitorConditionDetail::class.java)
        }
    }
}
