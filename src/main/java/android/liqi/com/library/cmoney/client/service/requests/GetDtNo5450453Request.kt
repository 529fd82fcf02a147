/*
 * Builds a GETDTNODATA query for the data set named by IISRequest.DtNo.EPS_NEAR_YEAR and turns its
 * reply into a list of DtNoObject.Data5450453 rows. The caller supplies guid and authToken, which
 * are sent in params along with IISRequest.appId. The body stays null, and the path is the shared
 * GETDTNODATA path. The nested Deserializer reads the reply's "Data" array and maps each row by
 * position.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo5450453Request(val guid : String, val authToken : String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5450453>> {
    override val body: String? = null
    override val path : String = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5450453>> = Deserializer()

    /**
     * This is a getter rather than a stored list, so the pairs are rebuilt on every read from guid
     * and authToken.
     */
    override val params get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", IISRequest.DtNo.EPS_NEAR_YEAR.code),
            Pair("ParamStr", "SPMode=0;DTMode=0;"),
            Pair("AssignSPID", ""),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
    )

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5450453>> {
        override fun deserialize(content: String): ArrayList<DtNoObject.Data5450453>? {
            var json = Gson().fromJson(content, JsonElement::class.java)
            var objs = json.asJsonObject.getAsJsonArray("Data")
            var result = ArrayList<DtNoObject.Data5450453>()
            // Each element of Data must itself be an array of at least eleven entries. Entries 0
            // to 10 are read as strings in order and passed by position, so a shorter row throws
            // instead of being skipped.
            objs.forEach {
                it.asJsonArray.let {
                    result.add(
                        DtNoObject.Data5450453(
                            it[0].asString,
                            it[1].asString,
                            it[2].asString,
                            it[3].asString,
                            it[4].asString,
                            it[5].asString,
                            it[6].asString,
                            it[7].asString,
                            it[8].asString,
                            it[9].asString,
                            it[10].asString
                        )
                    )
                }

            }
            return result
        }
    }
}
