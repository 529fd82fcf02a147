package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.StockTarget
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import kotlin.Pair

class StockTargetRequest : AppRequest.DataInterface<StockTarget> {
    /**
     * Credentials are read from UserService once, at construction, not per call.
     */
    private val params = listOf(
        Pair("AppId", AppRequest.appId),
        Pair("Guid", UserService.instance.guid),
        Pair("AuthToken", UserService.instance.authToken)
    )

    private var body: String? = null
    private val deserializer = Deserializer()
    private val path: String = AppRequest.Path.GET_TARGET.value

    override fun getParams(): List<Pair<String, Any>> {
        return this.params
    }

    override fun getBody(): String? {
        return this.body
    }

    override fun getDeserializer(): StockTargetRequest.Deserializer {
        return this.deserializer
    }

    override fun getPath(): String {
        return this.path
    }

    class Deserializer : IISResponseDeserializable<StockTarget> {
        override fun deserialize(content: String): StockTarget {
            // Gson returns null for empty content even though the return type is non-null.
            return Gson().fromJson(content, StockTarget::class.java)
        }
    }

}
