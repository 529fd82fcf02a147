/*
 * Builds the query for DtNo 5212852 on the shared GETDTNODATA path and turns its response into a
 * list of DtNoObject.Data5212852 rows. The request object supplies the path, params and a
 * deserializer, and the caller hands the response text to Deserializer. Guid and AuthToken are
 * read from the UserService singleton each time params is read.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.DtNoObject
import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonElement
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 獲取 DtNo 5212852 的資料
 */
class GetDtNo5212852Request(val assignID: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data5212852>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val body: String? = null

    /**
     * This is a getter, not a stored value, so Guid and AuthToken match UserService when the
     * request is built. assignID is embedded in the semicolon-separated ParamStr rather than sent
     * as its own parameter.
     */
    override val params: List<Pair<String, Any?>> get() =
        listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", "5212852"),
            Pair(
                "ParamStr",
                "AssignID=$assignID;DTMode=0;DTRange=750;DTOrder=2;MajorTable=M783;MTPeriod=0;"
            ),
            Pair("KeyMap", ""),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", UserService.instance.guid),
            Pair("AuthToken", UserService.instance.authToken)
        )

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data5212852>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<DtNoObject.Data5212852>> {

        override fun deserialize(content: String): ArrayList<DtNoObject.Data5212852>? {
            val json = Gson().fromJson(content, JsonElement::class.java)
            // The response must be a top-level object whose "Data" member is an array of row
            // arrays. Any other shape throws an exception instead of giving an empty list.
            val dataJson = json.asJsonObject.getAsJsonArray("Data")

            // The formatter is created on each call, so no instance is shared between calls.
            val sdf = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)

            val list = arrayListOf<DtNoObject.Data5212852>()

            dataJson.forEach { dataJson ->
                val data = dataJson.asJsonArray
                // Each row needs 11 columns (indices 0..10)
                if (data.size() >= 11) {
                    list.add(
                        DtNoObject.Data5212852(
                            sdf.parse(data[0].asString) ?: Date(),
                            data[1].asString.toDoubleOrNull() ?: 0.0,
                            data[2].asString.toDoubleOrNull() ?: 0.0,
                            data[3].asString.toDoubleOrNull() ?: 0.0,
                            data[4].asString.toDoubleOrNull() ?: 0.0,
                            data[5].asString.toDoubleOrNull() ?: 0.0,
                            data[6].asString,
                            data[7].asString.toDoubleOrNull() ?: 0.0,
                            data[8].asString.toDoubleOrNull() ?: 0.0,
                            data[9].asString.toDoubleOrNull(),
                            data[10].asString
                        )
                    )
                }
            }

            return list
        }
    }
}
