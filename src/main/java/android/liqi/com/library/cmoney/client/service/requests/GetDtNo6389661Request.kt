/*
 * Builds the query for DtNo 6389661 and turns its reply into a list of Data6389661 rows. The
 * params getter puts assignID and fetchCount into ParamStr. The nested Deserializer reads the
 * "Data" array of the JSON reply and maps each row's positional string columns to constructor
 * arguments.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6389661
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.extension.toIntSafely
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GetDtNo6389661Request(
    val assignID: String,
    val fetchCount: Int
) : IISRequest.DataInterface<ArrayList<Data6389661>> {
    override val path = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<Data6389661>> = Deserializer()

    /**
     * Because this is a getter, the list is rebuilt on each read, so Guid and AuthToken take
     * UserService's values at that moment rather than at construction. fetchCount becomes DTRange,
     * and every key=value pair in ParamStr ends with a semicolon.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to "6389661",
            "ParamStr" to "AssignID=$assignID;DTMode=0;DTRange=$fetchCount;DTOrder=1;MajorTable=M059;MTPeriod=5;MTDurationOP=2;",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<ArrayList<Data6389661>> {

        override fun deserialize(content: String): ArrayList<Data6389661> {
            // Parses the whole reply as a generic tree and then takes the array under "Data",
            // expecting each of its elements to be a JSON array of column values.
            val jsonData = Gson().fromJson(content, JsonElement::class.java)
            val resultJsonArray = jsonData.asJsonObject.getAsJsonArray("Data")
            // Column 0 is parsed as an eight-digit year, month, day string. A formatter is created
            // on each call, so no SimpleDateFormat instance is shared between calls.
            val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
            return arrayListOf<Data6389661>().also { data ->
                resultJsonArray.forEach { jsonElement ->
                    val arrayData = jsonElement.asJsonArray
                    // columns are read up to index 16
                    if (arrayData.size() >= 17) {
                        // Columns 1 to 9 fall back to 0 or 0.0 when they don't parse, but columns
                        // 11, 12 and 14 to 16 stay null. The date falls back to the current time
                        // only when the column string itself is null.
                        data.add(
                            Data6389661(
                                arrayData[0].asString?.let { dateFormat.parse(it) } ?: Date(),
                                arrayData[1].asString?.toDoubleOrNull() ?: 0.0,
                                arrayData[2].asString?.toDoubleOrNull() ?: 0.0,
                                arrayData[3].asString?.toDoubleOrNull() ?: 0.0,
                                arrayData[4].asString?.toDoubleOrNull() ?: 0.0,
                                arrayData[5].asString?.toIntOrNull() ?: 0,
                                arrayData[6].asString?.toIntOrNull() ?: 0,
                                arrayData[7].asString?.toIntOrNull() ?: 0,
                                arrayData[8].asString?.toDoubleOrNull() ?: 0.0,
                                arrayData[9].asString?.toDoubleOrNull() ?: 0.0,
                                arrayData[10].asString.toIntSafely(0),
                                arrayData[11].asString?.toIntOrNull(),
                                arrayData[12].asString?.toDoubleOrNull(),
                                arrayData[14].asString?.toDoubleOrNull(),
                                arrayData[15].asString?.toIntOrNull(),
                                arrayData[16].asString?.toIntOrNull()
                            )
                        )
                    }
                }
            }
        }
    }
}
