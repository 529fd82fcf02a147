/*
 * Builds a GETDTNODATA request for the EMILY_QUALIFIED_LIST data set using the guid and authToken
 * the caller passes, rather than values from UserService. The reply's "Data" rows are turned into
 * a HashMap of EmilyQualifiedItem, keyed by each row's first column.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.EmilyQualifiedItem
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class GetEmilyQualifiedListRequest(val guid: String?, val authToken: String?) : IISRequest.DataInterface<HashMap<String,EmilyQualifiedItem>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override val deserializer: ResponseDeserializable<HashMap<String,EmilyQualifiedItem>> = GetEmilyQualifiedListRequest.Deserializer()

    /**
     * guid and authToken are sent exactly as passed, null included, and this request adds no
     * KeyMap parameter.
     */
    override val params: List<Pair<String, Any?>>?
        get() = listOf(
            Pair("action", IISRequest.Action.GETDTNODATA.value),
            Pair("DtNo", IISRequest.DtNo.EMILY_QUALIFIED_LIST.code),
            Pair("ParamStr", "SPMode=0;DTMode=0;"),
            Pair("FilterNo", 0),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    override val body: String?
        get() = null


    class Deserializer: IISResponseDeserializable<HashMap<String,EmilyQualifiedItem>> {
        override fun deserialize(content: String): HashMap<String,EmilyQualifiedItem> {
            val map = HashMap<String,EmilyQualifiedItem>()
            // Because of the !!, a null parse result throws NullPointerException instead of
            // yielding an empty map.
            val root = JsonObjectDeserializer().deserialize(content)!!
            root["Data"].asJsonArray.forEach { element ->
                val array = element.asJsonArray
                // Entries are keyed by the first column
                val key = array[0].asString
                // The name is the same first-column value used as the key; columns 1 and 2 give
                // the background image name and the introduction, so a row with fewer than three
                // columns throws.
                val name = array[0].asString
                val backgroundImgName = array[1].asString
                val introduction = array[2].asString
                // A repeated key replaces the earlier entry, so the last row with that key wins,
                // and the HashMap keeps no row order.
                map.put(key, EmilyQualifiedItem(name, backgroundImgName, introduction))
            }
            return map
        }
    }

}
