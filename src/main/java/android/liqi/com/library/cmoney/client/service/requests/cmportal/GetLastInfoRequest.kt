/*
 * Fetches the latest CMPortal record for one ApiUseType and returns it as an ApiResult. The
 * constructor builds a JSON POST body from the app id, the Guid and AuthToken (the caller's, or
 * else the signed-in user's) and the type code. The nested Deserializer parses the response. The
 * same ApiUseType goes to both the body and the Deserializer, so the parser always matches the
 * Type that was requested. The request goes to the GET_LAST_INFO path, under either the default
 * base path or a host the caller supplies.
 */
package android.liqi.com.library.cmoney.client.service.requests.cmportal

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.CMPortalObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.requests.CMPortalRequest
import android.liqi.com.library.cmoney.client.service.requests.IISRequest

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

/**
 * Passing host changes only the base path. A guid or authToken left null falls back to the
 * UserService value.
 */
class GetLastInfoRequest(
        apiUseType: CMPortalObject.ApiUseType,
        guid: String? = null,
        authToken: String? = null,
        private val host: String? = null
) : CMPortalRequest.DataInterface<ApiResult<CMPortalObject>> {
    /**
     * No query parameters are sent; all input goes in the JSON body.
     */
    override val params: List<Pair<String, Any?>>?
        get() = null

    /**
     * This is evaluated once, when the request is constructed. So the UserService Guid and
     * AuthToken used here are the ones current at construction, not at send time. An explicit
     * argument always takes precedence over them.
     */
    override val body = Gson().toJson(mapOf(
            "AppId" to IISRequest.appId,
            "Guid" to (guid ?: UserService.instance.guid),
            "AuthToken" to (authToken ?: UserService.instance.authToken),
            "Type" to apiUseType.type
    ))

    /**
     * Succeeds only when the response is a JSON object with a Rows key, and then reads only the
     * first row, array[0]. A response without Rows gives Fail(-1, "Failed").
     */
    class Deserializer(private val ApiUseType: CMPortalObject.ApiUseType) : ResponseDeserializable<ApiResult<CMPortalObject>> {
        override fun deserialize(content: String): ApiResult<CMPortalObject> {
            val jsArr = Gson().fromJson(content, JsonElement::class.java).asJsonObject
            return if (jsArr.has("Rows")) {
                val array = jsArr.get("Rows").asJsonArray
                // Each branch builds a Gson with the matching type's own Deserializer registered,
                // so that adapter maps the fields for that row. For example, TXF_FiveMinutesK
                // parses the row as KBar, and OptionStethoscope_PM parses it as OptionStethoscope.
                val data = when (ApiUseType) {
                    CMPortalObject.ApiUseType.StockStethoscope -> {
                        val type = object : TypeToken<CMPortalObject.StockStethoscope>() {}.type
                        GsonBuilder().registerTypeAdapter(CMPortalObject.StockStethoscope::class.java,
                                CMPortalObject.StockStethoscope.Deserializer()
                        ).create().fromJson<CMPortalObject>(array[0], type)
                    }
                    CMPortalObject.ApiUseType.OptionsStethoscope,
                    CMPortalObject.ApiUseType.OptionStethoscope_PM -> {
                        val type = object : TypeToken<CMPortalObject.OptionStethoscope>() {}.type
                        GsonBuilder().registerTypeAdapter(CMPortalObject.OptionStethoscope::class.java,
                                CMPortalObject.OptionStethoscope.Deserializer()
                        ).create().fromJson<CMPortalObject>(array[0], type)
                    }
                    CMPortalObject.ApiUseType.TAIEX_LongShort -> {
                        val type = object : TypeToken<CMPortalObject.TAIEXLongShort>() {}.type
                        GsonBuilder().registerTypeAdapter(CMPortalObject.TAIEXLongShort::class.java,
                                CMPortalObject.TAIEXLongShort.Deserializer()
                        ).create().fromJson<CMPortalObject>(array[0], type)
                    }
                    CMPortalObject.ApiUseType.TAIEX_OneMinuteK,
                    CMPortalObject.ApiUseType.EXF_OneMinuteK,
                    CMPortalObject.ApiUseType.FXF_OneMinuteK,
                    CMPortalObject.ApiUseType.TXF_OneMinuteK,
                    CMPortalObject.ApiUseType.TXF_FiveMinutesK,
                    CMPortalObject.ApiUseType.TXF_OneMinuteK_PM,
                    CMPortalObject.ApiUseType.TXF_FiveMinutesK_PM -> {
                        val type = object : TypeToken<CMPortalObject.KBar>() {}.type
                        GsonBuilder().registerTypeAdapter(CMPortalObject.KBar::class.java,
                                CMPortalObject.KBar.Deserializer()
                        ).create().fromJson<CMPortalObject>(array[0], type)
                    }
                    CMPortalObject.ApiUseType.FiveMinuteWaveBand,
                    CMPortalObject.ApiUseType.FiveMinuteWaveBand_PM -> {
                        val type = object : TypeToken<CMPortalObject.WaveBand>() {}.type
                        GsonBuilder().registerTypeAdapter(CMPortalObject.WaveBand::class.java,
                                CMPortalObject.WaveBand.Deserializer()
                        ).create().fromJson<CMPortalObject>(array[0], type)
                    }
                    else -> {
                        // Any ApiUseType not listed above is parsed as StockStethoscope, the same
                        // as the first branch.
                        val type = object : TypeToken<CMPortalObject.StockStethoscope>() {}.type
                        GsonBuilder().registerTypeAdapter(CMPortalObject.StockStethoscope::class.java,
                                CMPortalObject.StockStethoscope.Deserializer()
                        ).create().fromJson<CMPortalObject>(array[0], type)
                    }
                }
                // The parsed row is wrapped as-is; Success does not check its fields here.
                ApiResult.Success(data)
            } else {
                ApiResult.Fail(-1, "Failed")
            }
        }
    }

    /**
     * Built from the constructor's apiUseType, so the branch taken matches the Type sent in the
     * body.
     */
    override val deserializer = Deserializer(apiUseType)

    override val path = CMPortalRequest.Path.GET_LAST_INFO.value

    /**
     * A non-null host replaces the base path with host plus "/CMPortal", so host "h" gives
     * "h/CMPortal". When host is null, the interface's default base path is kept.
     */
    override val basePath: String
        get() = if ((host == null)) super.basePath else "$host/CMPortal"
}
