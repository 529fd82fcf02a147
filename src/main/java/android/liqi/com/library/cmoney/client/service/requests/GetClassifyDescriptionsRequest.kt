/*
 * Fetches classification descriptions from the chip-K endpoint and indexes them by id. The query
 * is made of ChipKRequest constants plus the given Guid and AuthToken, which may be null and are
 * passed as they are. Deserializer reads the "Data" array and turns each row into one
 * ClassifyDescription.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.api.ClassifyDescription
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetClassifyDescriptionsRequest(val guid: String?, val authToken: String?) : ChipKRequest.DataInterface<HashMap<String, ClassifyDescription>> {
    override val body: String? = null

    override val deserializer: ResponseDeserializable<HashMap<String, ClassifyDescription>> = Deserializer()


    override val path: String = ChipKRequest.Path.CHIP_K.value

    /**
     * This is a getter, so the list is rebuilt from the constructor values on each read.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            return listOf(
                Pair("action", ChipKRequest.Action.GET_CHIP_K_DATA.value),
                Pair("fundId", ChipKRequest.FundId.GET_CLASSIFY_DATA.value),
                Pair("params", ChipKRequest.Params.GET_CLASSIFY_DATA.value),
                Pair("AppId", ChipKRequest.appId),
                Pair("Guid", guid),
                Pair("AuthToken", authToken)
            )
        }

    class Deserializer : IISResponseDeserializable<HashMap<String, ClassifyDescription>> {
        override fun deserialize(content: String): HashMap<String, ClassifyDescription> {
            val map = hashMapOf<String, ClassifyDescription>()
            // The !! throws if the parser returns null for the content.
            val data = JsonObjectDeserializer().deserialize(content)!!.get("Data")
            // Each row is an array: [stockId, field1, field2, field3]
            data.asJsonArray.forEach {
                val array = it.asJsonArray
                // A row whose first element repeats an earlier id overwrites that entry, so the
                // map keeps the last one. A row with fewer than four elements throws.
                val id = array[0].asString
                map[id] = ClassifyDescription(id, array[1].asString, array[2].asString, array[3].asString)
            }
            return map
        }
    }
}
