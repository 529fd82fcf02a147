/*
 * Requests data table 6386271 for one AssignID and parses the reply into rows of mom, yoy and sum
 * values. Like GetDtNo6386207Request, its params carry the app id and UserService's current guid
 * and auth token, read each time params is accessed. The Deserializer uses the same mapping by
 * position, but reads four columns and a date made of year and month only.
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

class GetDtNo6386271Request(val assignID: String) : IISRequest.DataInterface<ArrayList<DtNoObject.Data6386271>>{

    class Deserializer:IISResponseDeserializable<ArrayList<DtNoObject.Data6386271>>{
        override fun deserialize(content: String): ArrayList<DtNoObject.Data6386271> {
            val dataArray = Gson().fromJson(content,JsonElement::class.java).asJsonObject.getAsJsonArray("Data")
            // Only year and month are parsed, so each Date is midnight on the first day of that
            // month in the default time zone.
            val format = SimpleDateFormat("yyyyMM", Locale.TAIWAN)

            val result = arrayListOf<DtNoObject.Data6386271>()

            dataArray.forEach{

                val array = it.asJsonArray
                // Rows with more than four cells are still accepted, and the extra cells are
                // ignored.
                val size = 4

                // Rows shorter than the expected column count are skipped
                if(array.size() < size) return@forEach

                // Missing or non-numeric values become 0.0. The field named dateString actually
                // receives a parsed Date, and a date that does not parse throws instead of falling
                // back.
                result.add( DtNoObject.Data6386271(
                        dateString = format.parse(array[0].asString) ?: Date(),
                        mom = array[1].asString.toDoubleOrNull() ?: 0.0 ,
                        yoy = array[2].asString.toDoubleOrNull() ?: 0.0,
                        sum = array[3].asString.toDoubleOrNull() ?: 0.0
                ))
            }

            return result
        }
    }

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<ArrayList<DtNoObject.Data6386271>> = Deserializer()

    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", IISRequest.Action.GETDTNODATA.value),
                Pair("DtNo", "6386271"),
                Pair("ParamStr", "AssignID=$assignID;DTMode=0;DTRange=60;DTOrder=1;MajorTable=M009;MTPeriod=2;"),
                Pair("KeyMap", ""),
                Pair("FilterNo", 0),
                Pair("AppId", IISRequest.appId),
                Pair("Guid",UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)
        )
}
