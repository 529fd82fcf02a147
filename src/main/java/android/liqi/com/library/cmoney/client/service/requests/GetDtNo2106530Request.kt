/*
 * Describes a DtNo data request with fixed parameters and no body, plus a deserializer that turns
 * each row of the response's "Data" array into a Data2106530 built from the row's first two
 * values.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement

class GetDtNo2106530Request : IISRequest.DataInterface<ArrayList<DtNoObject.Data2106530>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    /**
     * A getter, so a fresh list is built on every read.
     */
    override val params: List<Pair<String, Any>>
        get() = listOf(
                "action" to IISRequest.Action.GETDTNODATA.value,
                "DtNo" to IISRequest.DtNo.ALL_CODE_NAME.code,
                "ParamStr" to "SPMode=2;DTMode=0;",
                "AssignSPID" to "",
                "KeyMap" to "",
                "FilterNo" to 0
        )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data2106530>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data2106530>> {
        // Folds into one ArrayList that starts empty, so an empty "Data" array gives an empty
        // list; for example, the row ["A", "B", "C"] becomes Data2106530("A", "B").
        override fun deserialize(content: String): ArrayList<DtNoObject.Data2106530> = Gson().fromJson(content, JsonElement::class.java)!!.asJsonObject.getAsJsonArray("Data").fold(arrayListOf()) { dataList, data ->
            val dataJsonArray = data.asJsonArray
            // Entries after index 1 are ignored, and a row with fewer than two entries throws
            // here.
            dataList += DtNoObject.Data2106530(dataJsonArray[0].asString, dataJsonArray[1].asString)
            dataList
        }
    }

}
