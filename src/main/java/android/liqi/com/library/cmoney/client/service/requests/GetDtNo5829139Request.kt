/*
 * Requests data table 5829139 for one commodity key over length rows and parses each reply row
 * into a date with two text columns. As in the 5826558 request, params is rebuilt from
 * UserService.instance credentials on every read and body is null. The deserializer field holds
 * one Deserializer, created with the request.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo5829139Request(val commkey: String, val length: Int): IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data5829139>>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "5829139",
            "ParamStr" to "AssignID=$commkey;DTMode=0;DTRange=$length;DTOrder=2;MajorTable=M815;MTPeriod=0;",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String?
        get() = null

    class Deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data5829139>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data5829139>> {
            val result = Gson().fromJson(content, JsonElement::class.java)
            // A reply without a Data key becomes ApiResult.Fail(-1, "Failed"), while a reply that
            // is not a JSON object throws from asJsonObject instead.
            if (result.asJsonObject.has("Data")) {
                val data = arrayListOf<DtNoObject.Data5829139>()
                result.asJsonObject["Data"].asJsonArray.forEach {
                    // Column 0 must parse as yyyyMMdd or the !! throws; columns 1 and 2 are kept
                    // as raw strings.
                    val date = it.asJsonArray[0].asString.toDate("yyyyMMdd")!!
                    val firm = it.asJsonArray[1].asString
                    val short = it.asJsonArray[2].asString
                    data.add(DtNoObject.Data5829139(date, firm, short))
                }
                return ApiResult.Success(data)
            }
            return ApiResult.Fail(-1, "Failed")
        }
    }

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data5829139>>> = GetDtNo5829139Request.Deserializer()
}
