package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.InfoData
import com.github.kittinunf.fuel.core.FuelError
import com.google.gson.Gson
import kotlin.Pair

/**
 * Guid and AuthToken may be null and are passed as-is in the param list.
 */
class StockInfoRequest(private val settingId:Int, private val guid:String?, private val authToken:String?):IISRequest.DataInterface<InfoData> {

    private var body: String? = null
    private val deserializer = StockInfoRequest.Deserializer()
    private val path: String = IISRequest.Path.GET_TRADITION_INFO.value

    // Built on every call
    override fun getParams(): List<Pair<String, Any?>> {
        return listOf(
            Pair("settingId", settingId),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )
    }

    override fun getBody(): String? {
        return this.body
    }

    override fun getDeserializer(): StockInfoRequest.Deserializer {
        return this.deserializer
    }

    override fun getPath(): String {
        return this.path
    }

    class Deserializer : IISResponseDeserializable<InfoData> {
        override fun deserialize(content: String): InfoData {
            // Gson yields null for empty or blank content; that case becomes a FuelError carrying
            // the raw content.
            val data = Gson().fromJson(content, InfoData::class.java) ?: throw FuelError(Exception("StockInfoRequest error:" + content))

            return data
        }
    }



}
