/*
 * Requests data table 6887074 for one commkey and wraps the reply in an ApiResult. The commkey is
 * written into ParamStr, and the session Guid and AuthToken are read each time params is accessed.
 * The Deserializer turns each Data row into a Data6887074 holding a date and two text values, and
 * it reports Fail when the reply has no Data key.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6887074
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * The only per-request input, written as-is into ParamStr as AssignID=<commkey>;.
 */
class GetDtNo6887074Request(
    private val commkey: String
) : IISRequest.DataInterface<ApiResult<ArrayList<Data6887074>>> {
    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6887074",
            "ParamStr" to "AssignID=${commkey};DTMode=0;DTRange=2500;DTOrder=1;MajorTable=M815;MTPeriod=0;",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<Data6887074>>> =
        GetDtNo6887074Request.Deserializer()

    //datano:6887074
    class Deserializer :
        ResponseDeserializable<ApiResult<ArrayList<Data6887074>>> {
        // Never returns null despite the nullable type. It returns Success with the row list when
        // the reply object has a Data key, otherwise Fail(-1, "Failed"), so a missing Data key is
        // distinct from an empty one.
        override fun deserialize(content: String): ApiResult<ArrayList<Data6887074>>? {
            val gson = Gson()
            val baseElement: JsonElement = gson.fromJson(content, JsonElement::class.java)
            val jsonObject = baseElement.asJsonObject
            return if (jsonObject.has("Data")) {
                val jsonArray = jsonObject["Data"]
                val resultList = ArrayList<Data6887074>()
                jsonArray.asJsonArray.forEach { element ->
                    val date = element.asJsonArray[0].asString.toDate("yyyyMMdd")!!
                    val per = element.asJsonArray[1].asString
                    // per and pbr are kept as raw strings, with no numeric conversion.
                    val pbr = element.asJsonArray[2].asString
                    resultList.add(
                        Data6887074(
                            date, per, pbr
                        )
                    )
                }
                ApiResult.Success(resultList)
            } else ApiResult.Fail(-1, "Failed")
        }

    }
}
