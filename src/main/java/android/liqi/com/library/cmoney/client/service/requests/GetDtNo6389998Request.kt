/*
 * Requests DtNo 6389998 for one assignID and parses the reply into Data6389998 rows, following the
 * same pattern as the other DtNo requests. params describes the query, and Deserializer maps each
 * positional row of the "Data" array to a constructor call.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6389998
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetDtNo6389998Request(val assignID: String) : IISRequest.DataInterface<ArrayList<Data6389998>> {
    override val path = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<Data6389998>> = Deserializer()

    /**
     * DTRange is fixed at 1 here and the MajorTable and MTPeriod values differ from the other
     * requests. Guid and AuthToken are read from UserService each time the getter runs.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6389998",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=1;DTOrder=1;MajorTable=M002;MTPeriod=0;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<ArrayList<Data6389998>> {

        override fun deserialize(content: String): ArrayList<Data6389998> {
            val jsonData = Gson().fromJson(content, JsonElement::class.java)
            val resultJsonArray = jsonData.asJsonObject.getAsJsonArray("Data")
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            // Rows with fewer than eight columns are dropped without error, so the result can be
            // shorter than "Data" or empty.
            return arrayListOf<Data6389998>().also { data ->
                resultJsonArray.forEach { jsonElement ->
                    val arrayData = jsonElement.asJsonArray
                    // columns are read up to index 7
                    if (arrayData.size() >= 8) {
                        data.add(
                            Data6389998(
                                arrayData[0].asString?.let { dateFormat.parse(it) } ?: Date(),
                                arrayData[1].asString,
                                arrayData[2].asString,
                                arrayData[3].asString?.toDoubleOrNull(),
                                arrayData[4].asString?.toDoubleOrNull(),
                                arrayData[5].asString?.toDoubleOrNull(),
                                arrayData[6].asString?.toDoubleOrNull(),
                                arrayData[7].asString?.toIntOrNull() ?: 0
                            )
                        )
                    }
                }
            }
        }
    }
}
