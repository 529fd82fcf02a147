/*
 * Builds a request for the GETDTNODATA action that fetches up to 60 chart rows for one stock,
 * either daily or weekly, and turns the JSON reply into Data6388894 objects. The constructor takes
 * DtNo and MTPeriod from ChartType and fixes every query parameter at construction, including the
 * guid and token read from UserService at that moment. Deserializer walks the "Data" array, keeps
 * rows with at least 17 columns, and converts each column with a zero fallback.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject.Data6388894
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Data6388894Request(stockID: String, chartType: ChartType) :
    IISRequest.DataInterface<List<Data6388894>> {

    /**
     * Each chart type pairs the DtNo sent as its own parameter with the MTPeriod written into
     * ParamStr; WEEK sends DtNo 6389016 and "MTPeriod=5;".
     */
    enum class ChartType(val dtNo: String, val mtPeriod: String) {
        DAY("6388894", "0"),
        WEEK("6389016", "5")
    }

    /**
     * ParamStr is one string with each setting ending in a semicolon; for stock "2330" and DAY it
     * reads "AssignID=2330;DTMode=0;DTRange=60;DTOrder=2;MajorTable=M005;MTPeriod=0;".
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.GETDTNODATA.value,
        "DtNo" to chartType.dtNo,
        "ParamStr" to
                "AssignID=$stockID;" +
                "DTMode=0;" +
                "DTRange=60;" +
                "DTOrder=2;" +
                "MajorTable=M005;" +
                "MTPeriod=${chartType.mtPeriod};",
        "AssignSPID" to "",
        "KeyMap" to "",
        "FilterNo" to 0,
        "AppId" to IISRequest.appId,
        "Guid" to UserService.instance.guid,
        "AuthToken" to UserService.instance.authToken
    )

    override val body: String? = null
    override val path = IISRequest.Path.GETDTNODATA.value
    override val deserializer: ResponseDeserializable<List<Data6388894>> = Deserializer()

    class Deserializer : IISResponseDeserializable<List<Data6388894>> {
        // The reply must be a JSON object holding a "Data" array; rows are appended one at a time,
        // so the result keeps the server's row order and is empty when every row is too short.
        @Throws(ParseException::class)
        override fun deserialize(content: String): List<Data6388894> =
            Gson().fromJson(content, JsonElement::class.java).asJsonObject
                .getAsJsonArray("Data")
                .fold(listOf<Data6388894>()) { ret, elem ->
                    ret + (elem.asJsonArray?.let { arr ->
                        // Each row carries 17 columns; shorter rows are skipped
                        if (arr.size() >= 17) {
                            // Column 0 is a yyyyMMdd string, and a date SimpleDateFormat cannot
                            // parse raises the ParseException declared above; columns 1–6 become
                            // Int, 13 Long and the rest Double, each set to 0 when its text is not
                            // a number, so a bad number keeps its row.
                            listOf(
                                Data6388894(
                                    SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)
                                        .parse(arr[0].asString) ?: Date(),
                                    arr[1].asString.toIntOrNull() ?: 0,
                                    arr[2].asString.toIntOrNull() ?: 0,
                                    arr[3].asString.toIntOrNull() ?: 0,
                                    arr[4].asString.toIntOrNull() ?: 0,
                                    arr[5].asString.toIntOrNull() ?: 0,
                                    arr[6].asString.toIntOrNull() ?: 0,
                                    arr[7].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[8].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[9].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[10].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[11].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[12].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[13].asString.toLongOrNull() ?: 0L,
                                    arr[14].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[15].asString.toDoubleOrNull() ?: 0f.toDouble(),
                                    arr[16].asString.toDoubleOrNull() ?: 0f.toDouble()
                                )
                            )
                        } else null
                    } ?: listOf())
                }
    }
}
