/*
 * Builds the query for data table 5826558 for one commodity key and turns the JSON reply into
 * dated open/close rows. The request supplies path, params and a null body through
 * IISRequest.DataInterface. Its deserializer field passes the response text to the nested
 * Deserializer. That class wraps the parsed rows in ApiResult.Success, or returns ApiResult.Fail
 * when the reply has no Data key.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ApiResult
import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toDate
import android.liqi.com.library.utility.EnumHelper

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

import java.util.Locale

class GetDtNo5826558Request(val commkey: String, val length: Int = 750): IISRequest.DataInterface<ApiResult<ArrayList<DtNoObject.Data5826558>>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    /**
     * A getter, so guid and authToken are read from UserService.instance on every read of params
     * rather than fixed at construction; commkey and length (750 unless given) are embedded in
     * ParamStr.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "5826558",
            "ParamStr" to "AssignID=$commkey;DTMode=0;DTRange=$length;DTOrder=2;MajorTable=M816;MTPeriod=0;",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String?
        get() = null

    class Deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data5826558>>> {
        override fun deserialize(content: String): ApiResult<ArrayList<DtNoObject.Data5826558>> {
            val result = Gson().fromJson(content, JsonElement::class.java)
            if (result.asJsonObject.has("Data")) {
                val data = arrayListOf<DtNoObject.Data5826558>()
                result.asJsonObject["Data"].asJsonArray.forEach {
                    // Each row is an array whose column 0 is a yyyyMMdd date string; the !! throws
                    // if toDate gives null, which aborts the whole parse rather than skipping the
                    // row.
                    val date = it.asJsonArray[0].asString.toDate("yyyyMMdd")!!
                    // Only a case-insensitive match on "open" yields Open; any other text in
                    // column 1 maps to Close.
                    val type = if (it.asJsonArray[1].asString.toLowerCase(Locale.getDefault()) == "open") EnumHelper.Transaction.Open else EnumHelper.Transaction.Close
                    val volume = it.asJsonArray[2].asString
                    val otc = it.asJsonArray[3].asString
                    data.add(DtNoObject.Data5826558(date, type, volume, otc))
                }
                return ApiResult.Success(data)
            }
            return ApiResult.Fail(-1, "Failed")
        }
    }

    override val deserializer: ResponseDeserializable<ApiResult<ArrayList<DtNoObject.Data5826558>>> = Deserializer()
}
