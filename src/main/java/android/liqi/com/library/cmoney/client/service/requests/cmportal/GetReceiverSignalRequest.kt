/*
 * Requests the receiver signal table from CMPortal and parses the reply into rows of strings. It
 * posts the app id plus the caller's or the signed-in user's Guid and AuthToken, with no type
 * code. The nested Deserializer does the parsing, and basePath can be pointed at another host.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetReceiverSignalRequest(
        guid: String? = null,
        authToken: String? = null,
        private val host: String? = null
) : CMPortalRequest.DataInterface<ApiResult<ArrayList<Array<String>>>> {

    override val params: List<Pair<String, Any?>>?
        get() = null

    /**
     * Built once at construction, so the UserService fallbacks are read at that time.
     */
    override val body = Gson().toJson(mapOf(
            "AppId" to CMPortalRequest.appId,
            "Guid" to (guid ?: UserService.instance.guid),
            "AuthToken" to (authToken ?: UserService.instance.authToken))
    )

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<Array<String>>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<Array<String>>> {

            // The reply must be a top-level JSON array; each element becomes one Array<String>
            // row.
            val jsonColumn = Gson().fromJson(content, JsonElement::class.java).asJsonArray

            // At least three rows are required. A two-row reply such as [["a"],["b"]] returns
            // Fail(-1, "Failed") even though it would parse.
            if (jsonColumn.size() >= 3) {
                val type = object : TypeToken<ArrayList<Array<String>>>() {}.type
                val data = Gson().fromJson<ArrayList<Array<String>>>(jsonColumn.toString(), type)
                return ApiResult.Success(data)
            }

            return ApiResult.Fail(-1,"Failed")
        }
    }

    override val deserializer = Deserializer()

    override val path = CMPortalRequest.Path.GET_RECEIVER_SIGNAL.value

    /**
     * Same host override as GetLastInfoRequest: a non-null host gives host plus "/CMPortal".
     */
    override val basePath: String
        get() = if ((host == null)) super.basePath else "$host/CMPortal"
}
