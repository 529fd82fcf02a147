/*
 * Describes a table request for one `DtNo` code, with fixed options, sent to the GETDTNODATA path.
 * The `Deserializer` reads the rows and collects column 2 of each row into a set of stock ids.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.GsonBuilder
import java.util.HashSet
import kotlin.Pair

class StockShortInfoRequest(private val dtNo: IISRequest.DtNo):IISRequest.DataInterface<HashSet<String>> {

    override val path: String = IISRequest.Path.GETDTNODATA.value

    override var body:String? = null
    override val deserializer = Deserializer()

    /**
     * Only the `DtNo` code changes between requests. The other parameters are constant.
     */
    override val params: List<Pair<String, Any?>> get() = listOf(
        Pair("action", IISRequest.Action.GETDTNODATA.value),
        Pair("DtNo", dtNo.code),
        Pair("ParamStr", "SPMode=2;DTMode=0;NullReplace=0;CaptionMode=0;CacheTime=30;"),
        Pair("AssignSPID", ""),
        Pair("KeyMap", ""),
        Pair("FilterNo", 0)
    )

    class Deserializer : IISResponseDeserializable<HashSet<String>> {
        // This is a zero-based column: in a row ["a", "b", "X"], the id is "X".
        private val stockIdIndex = 2
        override fun deserialize(content: String): HashSet<String>? {
            val gson = GsonBuilder().create()
            val deserializedObject = gson.fromJson(content, StockShortInfoCollection::class.java)
            val result = HashSet<String>()
            // Rows with fewer than three entries are skipped. The same id seen twice is kept once
            // by the set.
            deserializedObject.Data.forEach { rowData ->
                if(rowData.size > stockIdIndex){
                    result.add(rowData[stockIdIndex])
                }
            }
            return result
        }
    }
}
