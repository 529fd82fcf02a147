/*
 * Builds a DtNo 519261 request for one commkey and adds the app id and the current user's guid and
 * auth token from UserService. The parsed rows come back wrapped in ApiResult. Its Deserializer
 * implements Fuel's ResponseDeserializable directly and returns ApiResult.Fail when "Data" is
 * missing, where the other DtNo requests here throw. Parsing of each row is handed to
 * DtNoObject.Data519261.Deserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

class GetDtNo519261Request(private val commkey: String) : IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data519261>>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data519261>>> = GetDtNo519261Request.Deserializer()

    /**
     * Because this is a getter, guid and authToken are read from UserService.instance each time
     * params is read, not when the request is built.
     */
    override val params: List<Pair<String, Any?>> get() {
        val action = "action" to IISRequest.Action.GETDTNODATA.value
        val dtNo = "DtNo" to "519261"
        // For example, commkey "2330" gives
        // "AssignID=2330;DTMode=0;DTRange=20;DTOrder=2;MajorTable=M815;MTPeriod=0;".
        val paramStr = "ParamStr" to "AssignID=${commkey};DTMode=0;DTRange=20;DTOrder=2;MajorTable=M815;MTPeriod=0;"
        val filterNo = "FilterNo" to 0
        val appId = "AppId" to IISRequest.appId
        val guid = "Guid" to UserService.instance.guid
        val authToken = "AuthToken" to UserService.instance.authToken

        return listOf(
            action,
            dtNo,
            paramStr,
            filterNo,
            appId,
            guid,
            authToken
        )
    }

    class Deserializer : ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data519261>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data519261>> {
            val gson = Gson()
            val jsonElement = gson.fromJson(content, JsonElement::class.java)
            val jsonObject = jsonElement.asJsonObject

            // Success depends only on "Data" being present, so an empty array still yields Success
            // with an empty list.
            if (jsonObject.has("Data")) {
                val dataElement = jsonObject.get("Data")
                val dataArray = dataElement.asJsonArray

                // The TypeToken keeps the generic element type at runtime, so Gson builds
                // Data519261 items rather than generic maps.
                val dataType = object : TypeToken<ArrayList<DtNoObject.Data519261>>() {}.type

                // The row adapter sits on a separate Gson created per call, while the plain gson
                // above only unwraps the outer envelope.
                val gsonBuilder = GsonBuilder()
                    .registerTypeAdapter(DtNoObject.Data519261::class.java, DtNoObject.Data519261.Deserializer())
                    .create()

                // Data 519261 解析
                val val519261Array = gsonBuilder.fromJson<ArrayList<DtNoObject.Data519261>>(dataArray, dataType)

                return ApiResult.Success(val519261Array)
            }

            // The code -1 and the message "Failed" are fixed, and no detail from the server reply
            // is carried over.
            return ApiResult.Fail(-1,"Failed")
        }
    }
}
