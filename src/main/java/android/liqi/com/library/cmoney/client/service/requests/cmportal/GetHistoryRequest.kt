/*
 * Builds the CMPortal history request for one ApiUseType and parses the reply into a list of row
 * objects of the matching kind. The JSON body is fixed at construction: AppId, Guid, AuthToken
 * (the last two falling back to UserService.instance) and the type code. The same ApiUseType is
 * handed to the Deserializer. It picks the row class and a Gson instance with that class's custom
 * deserializer registered, then converts the "Rows" array in one fromJson call. A reply object
 * without "Rows" yields Fail(-1, "Failed").
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject.ApiUseType
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import kotlin.Pair

class GetHistoryRequest(apiUseType: ApiUseType,
                        guid: String? = null,
                        authToken: String? = null,
                        private val host: String? = null): CMPortalRequest.DataInterface<ApiResult<ArrayList<CMPortalObject>>> {


    override val path: String = CMPortalRequest.Path.GET_HISTORY.value

    override val params: List<Pair<String, Any?>>? = null

    /**
     * "Type" carries apiUseType.type, so the server's choice of data and the deserializer's choice
     * of row class both come from the same enum value.
     */
    override val body: String = Gson().toJson(
        mapOf(
        "AppId" to CMPortalRequest.appId,
        "Guid" to (guid ?: UserService.instance.guid),
        "AuthToken" to (authToken ?: UserService.instance.authToken),
        "Type" to apiUseType.type
    )
    )

    /**
     * A non-null host gives host + "/CMPortal", for example "h/CMPortal"; otherwise the inherited
     * base path is used.
     */
    override val basePath: String
        get() = if (host == null) super.basePath else host + "/CMPortal"

    /**
     * Passing apiUseType here keeps parsing in step with what the body asked for; a mismatched
     * type would parse rows with the wrong adapter.
     */
    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<CMPortalObject>>> = Deserializer(apiUseType)



    class Deserializer(private val apiUseType: ApiUseType) : ResponseDeserializable<ApiResult<ArrayList<CMPortalObject>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<CMPortalObject>>? {
            val root = Gson().fromJson(content, JsonElement::class.java)
            val rowsObject = root.asJsonObject
            // The reply must be a JSON object; only the presence of the "Rows" key decides between
            // parsing and Fail.
            if(rowsObject.has("Rows")){
                val rows = rowsObject.get("Rows").asJsonArray

                // pick the row type and its Gson adapter for the requested data
                val (objectType, typeAdapter) = when(apiUseType){
                    ApiUseType.StockStethoscope -> {
                        object : TypeToken<ArrayList<CMPortalObject.StockStethoscope>>() {}.type to
                            GsonBuilder()
                                .registerTypeAdapter(CMPortalObject.StockStethoscope::class.java, CMPortalObject.StockStethoscope.Deserializer())
                                .create()
                    }
                    // All seven of these candle-type variants share one row layout and are read as
                    // KBar.
                    ApiUseType.TXF_FiveMinutesK, ApiUseType.EXF_OneMinuteK, ApiUseType.FXF_OneMinuteK
                        , ApiUseType.TXF_OneMinuteK_PM, ApiUseType.TXF_FiveMinutesK_PM, ApiUseType.TAIEX_OneMinuteK
                        , ApiUseType.TXF_OneMinuteK-> {
                        object : TypeToken<ArrayList<CMPortalObject.KBar>>() {}.type to
                            GsonBuilder()
                                .registerTypeAdapter(CMPortalObject.KBar::class.java, CMPortalObject.KBar.Deserializer())
                                .create()
                    }
                    ApiUseType.FiveMinuteWaveBand -> {
                        object : TypeToken<ArrayList<CMPortalObject.WaveBand>>() {}.type to
                            GsonBuilder()
                                .registerTypeAdapter(CMPortalObject.WaveBand::class.java, CMPortalObject.WaveBand.Deserializer())
                                .create()
                    }
                    ApiUseType.TAIEX_LongShort -> {
                        object : TypeToken<ArrayList<CMPortalObject.TAIEXLongShort>>() {}.type to
                                GsonBuilder()
                                    .registerTypeAdapter(CMPortalObject.TAIEXLongShort::class.java, CMPortalObject.TAIEXLongShort.Deserializer())
                                    .create()
                    }
                    // The afternoon wave-band variant uses the same WaveBand type and deserializer
                    // as FiveMinuteWaveBand.
                    ApiUseType.FiveMinuteWaveBand_PM -> {
                        object : TypeToken<ArrayList<CMPortalObject.WaveBand>>() {}.type to
                                GsonBuilder()
                                    .registerTypeAdapter(CMPortalObject.WaveBand::class.java, CMPortalObject.WaveBand.Deserializer())
                                    .create()
                    }
                    // Both option stethoscope variants, including the PM one, are read as
                    // OptionStethoscope.
                    ApiUseType.OptionsStethoscope, ApiUseType.OptionStethoscope_PM -> {
                        object : TypeToken<ArrayList<CMPortalObject.OptionStethoscope>>() {}.type to
                                GsonBuilder()
                                    .registerTypeAdapter(CMPortalObject.OptionStethoscope::class.java, CMPortalObject.OptionStethoscope.Deserializer())
                                    .create()
                    }

                    else -> {
                        // Any ApiUseType not listed above is parsed as StockStethoscope rows, so
                        // new enum values silently get this layout unless a branch is added.
                        object : TypeToken<ArrayList<CMPortalObject.StockStethoscope>>() {}.type to
                                GsonBuilder()
                                    .registerTypeAdapter(CMPortalObject.StockStethoscope::class.java, CMPortalObject.StockStethoscope.Deserializer())
                                    .create()
                    }
                }

                // objectType tells Gson the concrete element class, so each row goes through the
                // registered custom deserializer. The result is then used under the
                // ArrayList<CMPortalObject> type.
                val list = typeAdapter.fromJson<ArrayList<CMPortalObject>>(rows, objectType)

                // An empty "Rows" array still reaches this line and returns Success holding an
                // empty list.
                return ApiResult.Success<ArrayList<CMPortalObject>>(list)
            }else

                return ApiResult.Fail(-1, "Failed")
        }
    }

}
