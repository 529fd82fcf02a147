/*
 * Requests data table 6386207 for one AssignID and parses the reply into rows of growth, margin
 * and ratio values for each period. The params getter reads the app id and UserService's guid and
 * auth token each time it is accessed. A request built before these are set therefore sends
 * whatever they hold at that moment. The Deserializer maps each Data row by position into ten
 * fields.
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

class GetDtNo6386207Request(val assignID:String):IISRequest.DataInterface<ArrayList<DtNoObject.Data6386207>>{

    class Deserializer: IISResponseDeserializable<ArrayList<DtNoObject.Data6386207>>{
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6386207> {
            val dataArray = Gson().fromJson(content,JsonElement::class.java).asJsonObject.getAsJsonArray("Data")
            // A new formatter is made on each call because SimpleDateFormat keeps mutable parse
            // state. The yyyyMMdd pattern has no names that depend on the locale.
            val format = SimpleDateFormat("yyyyMMdd", Locale.TAIWAN)

            val result = arrayListOf<DtNoObject.Data6386207>()

            dataArray.forEach { it ->
                val array = it.asJsonArray
                // This is a minimum, not an exact count. A row with eleven cells passes and only
                // cells 0 to 9 are read, unlike the exact three-cell check in
                // GetDtNo6344353Request.
                val size = 10

                // Rows shorter than the expected column count are skipped
                if(array.size()<size) return@forEach

                // Any number that does not parse becomes 0.0, so a bad value cannot be told apart
                // from a real zero. If the date string does not parse, SimpleDateFormat.parse
                // throws ParseException, so the Date() fallback is never reached for that case and
                // the whole reply fails.
                result.add(DtNoObject.Data6386207(
                        date = format.parse(array[0].asString) ?: Date(),
                        qoq = array[1].asString.toDoubleOrNull() ?: 0.0,
                        yoy = array[2].asString.toDoubleOrNull() ?: 0.0,
                        grossMargin = array[3].asString.toDoubleOrNull() ?: 0.0,
                        operatingMargin = array[4].asString.toDoubleOrNull() ?: 0.0,
                        pre_tax = array[5].asString.toDoubleOrNull() ?: 0.0,
                        after_tax_margin = array[6].asString.toDoubleOrNull() ?: 0.0,
                        iRatio = array[7].asString.toDoubleOrNull() ?: 0.0,
                        pRatio = array[8].asString.toDoubleOrNull() ?: 0.0,
                        aRatio = array[9].asString.toDoubleOrNull() ?: 0.0
                ))
            }

            return result
        }

    }

    override val body: String?
        get() = null
    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6386207>> = Deserializer()
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "6386207"),
                Pair("ParamStr", "AssignID=$assignID;DTMode=0;DTRange=51;DTOrder=1;MajorTable=M678;MTPeriod=0;"),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid",UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
        )

}
