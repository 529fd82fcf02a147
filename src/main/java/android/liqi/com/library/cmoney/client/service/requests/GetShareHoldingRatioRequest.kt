/*
 * Builds a chip-data request for a stock's shareholding-ratio figures and parses the reply into a
 * map keyed by row id. params is a getter, so a new list is built on each read, including
 * ChipKRequest.appId. The Deserializer reads the "Data" array, where each row is an array of id,
 * 1-day, 5-day and 20-day values. Empty values become null. Rows are stored in a TreeMap, so
 * iteration follows string order of the ids.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ShareholdingRatioSummary
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import java.util.TreeMap

class GetShareHoldingRatioRequest (
        val stockId: String,
        val guid: String?,
        val authToken: String?
): ChipKRequest.DataInterface<TreeMap<String, ShareholdingRatioSummary>> {

    override val path: String = ChipKRequest.Path.GET_DTNO_DATA.value
    override val params: List<Pair<String, Any?>>
        get() = listOf(
                Pair("action", ChipKRequest.Action.GET_DATA.value),
                Pair("stockId", stockId),
                Pair("type", ChipKRequest.DataType.SHAREHOLDING_RATIO.value),
                Pair("AppId", ChipKRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
        )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<TreeMap<String, ShareholdingRatioSummary>>
            = Deserializer()

    class Deserializer: IISResponseDeserializable<TreeMap<String, ShareholdingRatioSummary>> {
        override fun deserialize(content: String): TreeMap<String, ShareholdingRatioSummary> {
            val collection = TreeMap<String, ShareholdingRatioSummary>()
            val jsonObject = JsonObjectDeserializer().deserialize(content)
            // The !! throws if the object deserializer returns null. asJsonArray throws if "Data"
            // is not an array.
            jsonObject!!["Data"].asJsonArray
                    ?.forEach {
                        // Each row needs at least four elements, because indexes 0 to 3 are read
                        // without checks.
                        val dataArray = it.asJsonArray
                        val dataId = dataArray[0].asString
                        // An empty string becomes null, e.g. the row ["A", "", "1.2", "3"] yields
                        // held1Day null, held5Day "1.2" and held20Day "3".
                        val held1Day = if (dataArray[1].asString.isNullOrEmpty()) {
                            null
                        }
                        else {
                            dataArray[1].asString
                        }
                        val held5Day = if (dataArray[2].asString.isNullOrEmpty()) {
                            null
                        }
                        else {
                            dataArray[2].asString
                        }
                        val held20Day = if (dataArray[3].asString.isNullOrEmpty()) {
                            null
                        }
                        else {
                            dataArray[3].asString
                        }
                        // If two rows share an id, the later row replaces the earlier one in the
                        // map.
                        collection[dataId] = ShareholdingRatioSummary(
                                dataId,
                                held1Day,
                                held5Day,
                                held20Day
                        )
                    }
            return collection
        }
    }
}
