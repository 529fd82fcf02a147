/*
 * Describes an info request for one setting id, sent to the GET_TRADITION_INFO path. The
 * `Deserializer` parses the reply into `InfoData` and turns a null parse result into a
 * `FuelError`.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.InfoData
import com.github.kittinunf.fuel.core.FuelError
import com.google.gson.Gson
import kotlin.Pair

class StockInfoRequest(private val settingId:Int, private val guid:String?, private val authToken:String?):IISRequest.DataInterface<InfoData> {

    override var body: String? = null
    override val deserializer = StockInfoRequest.Deserializer()
    override val path: String = AppRequest.Path.GET_TRADITION_INFO.value

    // Built on every call
    override val params: List<Pair<String, Any?>> get() {
        // Since this is a getter, each read gives a new list, and a null guid or token is passed
        // on as a null value.
        return listOf(
            Pair("settingId", settingId),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )
    }




    class Deserializer : IISResponseDeserializable<InfoData> {
        override fun deserialize(content: String): InfoData {
            // When Gson yields null, the raw content goes into the error message so the failing
            // reply can be seen.
            val data = Gson().fromJson(content, InfoData::class.java) ?: throw FuelError.wrap(Exception("StockInfoRequest error:" + content))

            return data
        }
    }



}
