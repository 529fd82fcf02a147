/*
 * Builds an instant-trading request for a set of commodity keys and status codes, and parses the
 * reply into a SimpleTicksResult with plain Gson. params is a getter, so the guid and auth token
 * are read from UserService.instance each time the list is built.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.SimpleTicksResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.text.TextUtils
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.util.ArrayList

class GetSimpleTicksRequest(
        val commonKeys: ArrayList<String>,
        val statusCodes: ArrayList<String>
): IISRequest.DataInterface<SimpleTicksResult> {

    override val body: String? = null
    override val path: String = IISRequest.Path.INSTANTTRADING.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GET_TARGETS_INSTANT_DATA.value),
                Pair("commkeys", TextUtils.join(",", commonKeys)),
                Pair("statusCodes", TextUtils.join(",", statusCodes)),
                Pair("AppId", IISRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
        )
    override val deserializer: ResponseDeserializable<SimpleTicksResult>
            = Deserializer()


    class Deserializer: IISResponseDeserializable<SimpleTicksResult> {
        override fun deserialize(content: String): SimpleTicksResult {
            // No custom adapters are registered, so field mapping depends only on
            // SimpleTicksResult's own declarations.
            return Gson().fromJson(content, SimpleTicksResult::class.java)
        }

    }
}
