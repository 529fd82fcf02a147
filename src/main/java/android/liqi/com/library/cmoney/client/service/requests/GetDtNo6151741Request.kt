/*
 * Fetches the table identified by IISRequest.DtNo.EPS_NEAR_5S, with no per-call arguments, and
 * parses each reply row into a fifteen-field DtNoObject.Data6151741. Unlike the other DtNo
 * requests, its data type is the bare list rather than an ApiResult. The nested Deserializer
 * therefore has no Fail branch, and a malformed reply surfaces as an exception. Params are still
 * rebuilt from UserService.instance on every read.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo6151741Request: IISRequest.DataInterface<ArrayList<DtNoObject.Data6151741>> {
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    /**
     * ParamStr carries no AssignID, so no commodity key is sent; AssignSPID and KeyMap are passed
     * with no content.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to IISRequest.DtNo.EPS_NEAR_5S.code,
            "ParamStr" to "SPMode=0;DTMode=0;",
            "AssignSPID" to "",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val body: String?
        get() = null

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data6151741>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6151741> {
            val result = Gson().fromJson(content, JsonElement::class.java)
            val data = result.asJsonObject
            // Every reply must contain a Data array here, because there is no has("Data") check as
            // in the ApiResult-based requests.
            val source = data.getAsJsonArray("Data")
            return arrayListOf<DtNoObject.Data6151741>().apply {
                source.forEach {
                    // Each row must hold at least 15 elements (indices 0 to 14), all read as
                    // strings; estimatedDate stays text instead of being parsed into a date.
                    val json = it.asJsonArray
                    val id = json[0].asString
                    val otc = json[1].asString
                    val firm = json[2].asString
                    val estimatedDate = json[3].asString
                    val type = json[4].asString
                    val profit1 = json[5].asString
                    val eps1 = json[6].asString
                    val profit2 = json[7].asString
                    val eps2 = json[8].asString
                    val profit3 = json[9].asString
                    val eps3 = json[10].asString
                    val profit4 = json[11].asString
                    val eps4 = json[12].asString
                    val scfd = json[13].asString
                    val nkfd = json[14].asString
                    add(DtNoObject.Data6151741(id, otc, firm, estimatedDate, type, profit1, eps1, profit2, eps2, profit3, eps3, profit4, eps4, scfd, nkfd))
                }
            }
        }
    }

    /**
     * Typed as ResponseDeserializable, so the IISResponseDeserializable instance is used through
     * that interface; it is created once per request object.
     */
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6151741>> = GetDtNo6151741Request.Deserializer()
}
