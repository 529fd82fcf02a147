package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 取得股票訊號
 */
class GetSignalsRequest constructor(guid: String? = null,
                                    authToken: String? = null,
                                    private val host: String? = null)
    : CMPortalRequest.DataInterface<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>> {

    /**
     * No query parameters; the app id and credentials travel only in the JSON body.
     */
    override val params: List<Pair<String, Any>>? = null

    /**
     * Built once when the request is constructed, so a null guid or token takes the UserService
     * values current at that moment, not at send time.
     */
    override val body: String = Gson().toJson(
            mapOf(
                    "AppId" to CMPortalRequest.appId,
                    "Guid" to (guid ?: UserService.getInstance().guid),
                    "AuthToken" to (authToken ?: UserService.getInstance().authToken)
            )
    )

    override val path = CMPortalRequest.Path.GET_SIGNALS.value

    /**
     * A host of "h" gives the base path "h/CMPortal"; without a host the interface default is
     * used.
     */
    override val basePath: String
        get() = if (host == null) super.basePath else "$host/CMPortal"

    override val deserializer = Deserializer()

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>> {

        override fun deserialize(content: String): ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>> {
            // The response must be a JSON object whose "Rows" holds an array of row arrays.
            val rootArray = Gson().fromJson(content, JsonElement::class.java)
                    .asJsonObject
                    .getAsJsonArray("Rows")
            val resultObject = ArrayList<CMPortalObject.PickStock.GetSignals>()
            rootArray.forEach {
                // Each row must itself be a JSON array, or this call throws.
                val array = it.asJsonArray
                // rows with fewer than 17 columns are skipped
                if (array.size() >= 17) {
                    // Columns map by position; any column past index 16 is ignored, and a
                    // non-numeric value in columns 1 to 16 throws.
                    val data = CMPortalObject.PickStock.GetSignals(
                            sid = array[0].asString,
                            bk1 = array[1].asInt,
                            bk2 = array[2].asInt,
                            bk3 = array[3].asInt,
                            bk4 = array[4].asInt,
                            bk5 = array[5].asInt,
                            s1 = array[6].asInt,
                            s2 = array[7].asInt,
                            label1 = array[8].asInt,
                            s3 = array[9].asInt,
                            s4 = array[10].asInt,
                            s5 = array[11].asInt,
                            s6 = array[12].asInt,
                            sk1 = array[13].asInt,
                            sk2 = array[14].asInt,
                            sk3 = array[15].asInt,
                            sk4 = array[16].asInt
                    )
                    resultObject.add(data)
                }
            }
            // Always Success, even when no row qualifies and the list is empty.
            return ApiResult.Success(resultObject)
        }
    }
}
