/*
 * Builds a parameter-only request for candlestick price data and turns the rows in the response's
 * Data field into KChartData objects. The caller picks a KChartDataParams variant, which supplies
 * both the DtNo code and the ParamStr text, and params sends these with the caller's guid and
 * authToken. Deserializer keeps only rows with at least seven columns and a parsable date, then
 * returns them in reverse order.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.KChartData
import android.liqi.com.library.extension.toDoubleSafely
import android.liqi.com.library.extension.toDate

import com.google.gson.Gson
import com.google.gson.JsonObject

class GetKChartDataRequest(private val kChartDataParams: KChartDataParams, private val guid: String, private val authToken: String) : IISRequest.DataInterface<ArrayList<KChartData>> {
    override val deserializer = Deserializer()

    override val body: String? get() = null

    /**
     * This is a getter, so the list is rebuilt from the constructor values on every read.
     */
    override val params get() = listOf(
            "action" to IISRequest.Action.GETDTNODATA.value,
            "DtNo" to kChartDataParams.dtNo.code,
            "ParamStr" to kChartDataParams.param,
            "AssignSPID" to "",
            "KeyMap" to "",
            "FilterNo" to 0,
            "AppId" to IISRequest.appId,
            "guid" to guid,
            "authtoken" to authToken
    )
    override val path: String
        get() = IISRequest.Path.GETDTNODATA.value

    class Deserializer: IISResponseDeserializable<ArrayList<KChartData>> {
        override fun deserialize(content: String): ArrayList<KChartData> {
            val jsonObject = Gson().fromJson(content, JsonObject::class.java)
            // Data must be an array of string arrays, one per row, with date, open, high, low,
            // close, change and volume in columns 0 to 6.
            val dataArray = Gson().fromJson(jsonObject.get("Data"), ArrayList<ArrayList<String>>()::class.java)
            val list = ArrayList<KChartData>()
            dataArray.forEach {
                // Rows with fewer than seven columns or an unparsable date are skipped
                if (it.size >= 7 ) {
                    val date = it[0].toDate("yyyyMMdd")
                    val open = it[1].toDoubleSafely(0.0)
                    val high = it[2].toDoubleSafely(0.0)
                    val low = it[3].toDoubleSafely(0.0)
                    val close = it[4].toDoubleSafely(0.0)
                    val change = it[5].toDoubleSafely(0.0)
                    val vol = it[6].toDoubleSafely(0.0)
                    if (date != null) {
                        list.add(KChartData(date, open, high, low,close, change, vol))
                    }
                }
            }
            // The rows come back in the reverse of the server's order, so rows A, B, C become C,
            // B, A.
            return ArrayList(list.reversed())
        }
    }

    /**
     * Each variant fixes its own DtNo and formats its own ParamStr, so a new chart type needs a
     * subclass that sets both.
     */
    sealed class KChartDataParams{
        abstract val dtNo: IISRequest.DtNo
        abstract val param: String

        data class DayK(val assignDate: String, val stockID: String): KChartDataParams(){
            override val dtNo: IISRequest.DtNo = IISRequest.DtNo.DAY_K
            override val param = "SPMode=0;DTMode=1;AssignDate=$assignDate;AssignID=$stockID"
        }

        data class WeekK(val stockID: String): KChartDataParams(){
            override val dtNo: IISRequest.DtNo = IISRequest.DtNo.WEEK_K
            /**
             * Unlike DayK, this string carries no date, fixes the range and table settings, and
             * ends with a semicolon.
             */
            override val param = "AssignID=$stockID;DTMode=0;DTRange=150;DTOrder=1;MajorTable=M254;MTPeriod=0;"
        }

    }
}
