/*
 * Builds a request for one stock's historical K-line data over a time range and turns the reply
 * into bars keyed by time. The request sends a fixed path, no body, and query parameters from the
 * constructor values plus the shared app id; its deserializer reads the reply's Data array of
 * positional rows.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.KLineData
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import android.liqi.com.library.utility.EnumHelper
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.JsonElement
import java.util.TreeMap
import kotlin.Pair

/**
 *  Get historical k line data
 *
 * @property stockId stockId or commKey
 * @property range time range
 * @property guid mobile device id
 * @property authToken account token
 */
class GetHistoricalKLineDataRequest(val stockId:String, val range:EnumHelper.KLineTimeRange, val guid:String?, val authToken:String?): ChipKRequest.DataInterface<TreeMap<String, KLineData>>
{
    override val deserializer: ResponseDeserializable<TreeMap<String, KLineData>> = Deserializer(range)

    /**
     * Deserializer
     *
     * @param range time range
     */
    class Deserializer(range:EnumHelper.KLineTimeRange): IISResponseDeserializable<TreeMap<String, KLineData>>
    {
        /**
         * Deserialize response to result data
         *
         * @param content response string
         * @return result data
         */
        override fun deserialize(content: String): TreeMap<String, KLineData>
        {
            // A TreeMap orders entries by the time string's text, not by numeric time, and a
            // repeated time replaces the earlier row.
            val result = TreeMap<String, KLineData>()

            // Throws if the content does not parse to an object; a missing Data key also fails
            // here, since the value is held as a non-null JsonElement.
            val dataElement: JsonElement = JsonObjectDeserializer().deserialize(content)!!.get("Data")

            dataElement.asJsonArray.forEach {item ->
                // work in one item of json array
                val data = item.asJsonArray

                val time = data[0].asString
                val open = data[1].asString
                val close = data[2].asString
                val high = data[3].asString
                val low = data[4].asString
                // Columns 6 and 7 are skipped, and column 5 is passed as the last KLineData
                // argument, so argument order differs from column order.
                val amount = data[8].asString
                val volume = data[9].asString
                val dateTime = data[5].asString

                result[time] =
                        KLineData(time, open, close, high, low, amount, volume, dateTime)
            }

            return result
        }
    }

    override val path: String = ChipKRequest.Path.GET_DTNO_DATA.value

    override val body: String? = null

    /**
     * A getter, so the list is rebuilt on each read; Guid and AuthToken may go out as null values.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                "action" to ChipKRequest.Action.GET_INDEX_K_DATA.value,
                "CommKey" to this.stockId,
                "TimeRange" to this.range.value,
                "AppId" to ChipKRequest.appId,
                "Guid" to this.guid,
                "AuthToken" to this.authToken
        )
}
