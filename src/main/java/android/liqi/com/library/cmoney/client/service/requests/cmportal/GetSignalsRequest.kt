/*
 * Builds the stock-signal request for the CMPortal service and parses its reply. The class
 * supplies the query params, JSON body, path and base path that CMPortalRequest.DataInterface asks
 * for. The body sends the app id with a guid and auth token, which fall back to UserService's
 * current values when not passed. The nested Deserializer turns each row of the reply's "Rows"
 * array into a GetSignals object and wraps the list in ApiResult.Success.
 */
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

    override val params: List<Pair<String, Any>>? = null

    /**
     * Built once when the object is created, so the UserService fallbacks are read then, not when
     * the request is sent.
     */
    override val body: String = Gson().toJson(
            mapOf(
                    "AppId" to CMPortalRequest.appId,
                    "Guid" to (guid ?: UserService.instance.guid),
                    "AuthToken" to (authToken ?: UserService.instance.authToken)
            )
    )

    override val path = CMPortalRequest.Path.GET_SIGNALS.value

    override val basePath: String
        get() = if (host == null) super.basePath else "$host/CMPortal"

    override val deserializer = Deserializer()

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>>> {

        override fun deserialize(content: String): ApiResult<ArrayList<CMPortalObject.PickStock.GetSignals>> {
            // A reply that is not a JSON object, or has no "Rows" array, throws here or at the
            // loop instead of producing a result.
            val rootArray = Gson().fromJson(content, JsonElement::class.java)
                    .asJsonObject
                    .getAsJsonArray("Rows")
            val resultObject = ArrayList<CMPortalObject.PickStock.GetSignals>()
            rootArray.forEach {
                val array = it.asJsonArray
                // rows with fewer than 17 columns are skipped
                if (array.size() >= 17) {
                    // Column 0 is read as a string and columns 1 to 16 as ints in order; columns
                    // after 16 are ignored, and a non-numeric value throws.
                    val data = CMPortalObject.PickStock.GetSignals(
                            array[0].asString,
                            array[1].asInt,
                            array[2].asInt,
                            array[3].asInt,
                            array[4].asInt,
                            array[5].asInt,
                            array[6].asInt,
                            array[7].asInt,
                            array[8].asInt,
                            array[9].asInt,
                            array[10].asInt,
                            array[11].asInt,
                            array[12].asInt,
                            array[13].asInt,
                            array[14].asInt,
                            array[15].asInt,
                            array[16].asInt
                    )
                    resultObject.add(data)
                }
            }
            // Always Success, and an empty list when no row has 17 columns.
            return ApiResult.Success(resultObject)
        }
    }
}
