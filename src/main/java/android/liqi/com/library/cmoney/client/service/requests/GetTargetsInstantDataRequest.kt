/*
 * Requests instant data for several targets in one call. The key list and status codes come from a
 * TargetsInstantData instance. The reply is parsed into a new TargetsInstantData instead of
 * updating the one passed in, and Gson's default date handling is used.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.TargetsInstantData
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetTargetsInstantDataRequest(
    val guid: String,
    val authToken: String,
    val targetsInstantData: TargetsInstantData
) :
    IISRequest.DataInterface<TargetsInstantData> {
    override val body: String?
        get() = null
    override val deserializer: ResponseDeserializable<TargetsInstantData> = Deserializer()
    override val path: String = IISRequest.Path.INSTANTTRADING.value
    /**
     * Computed on each access, so the commkeys and statusCodes reflect targetsInstantData at the
     * moment the request reads them.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            Pair("action", IISRequest.Action.GET_TARGETS_INSTANT_DATA.value),
            Pair("commkeys", targetsInstantData.getCommKeys()),
            Pair("statusCodes", targetsInstantData.getStatusCodes()),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    public class Deserializer : IISResponseDeserializable<TargetsInstantData> {
        override fun deserialize(content: String): TargetsInstantData {
            return Gson().fromJson(content, TargetsInstantData::class.java)
        }
    }
}
