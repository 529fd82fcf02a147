/*
 * Requests the DtNo given by IISRequest.DtNo.EPS_NEAR_10_YEAR for one code and maps each "Data"
 * row to a DtNoObject.Data5450293 built from its first four columns. Guid and authToken come from
 * the constructor rather than from UserService.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

/**
 * 獲取 DtNo 5450293 的資料
 */
class GetDtNo5450293Request(val code: String, val guid: String?, val authToken: String?) :
    IISRequest.DataInterface<ArrayList<DtNoObject.Data5450293>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    /**
     * guid and authToken may be null, and their pairs are still included with null values.
     * AssignSPID is always sent empty.
     */
    override val params: List<Pair<String, Any?>> get() =
        listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", IISRequest.DtNo.EPS_NEAR_10_YEAR.code),
            Pair("ParamStr", "SPMode=0;DTMode=0;AssignID=$code;"),
            Pair("AssignSPID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5450293>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5450293>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5450293>? {
            val json = Gson().fromJson(content, JsonElement::class.java)
            val dataJson = json.asJsonObject.getAsJsonArray("Data")

            val list = arrayListOf<DtNoObject.Data5450293>()

            dataJson.forEach { dataJson ->
                val data = dataJson.asJsonArray
                // There is no column-count check, so a row with fewer than 4 entries makes the
                // index access throw. Entries after index 3 are ignored, and values stay strings.
                list.add(
                    DtNoObject.Data5450293(
                        data[0].asString,
                        data[1].asString,
                        data[2].asString,
                        data[3].asString
                    )
                )
            }

            return list
        }
    }
}
