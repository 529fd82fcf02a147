/*
 * Describes a request for the user's stock targets, sent to the GET_TARGET path with the app id,
 * guid and token. The reply is parsed into `StockTarget` with Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.StockTarget
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import kotlin.Pair

class StockTargetRequest : AppRequest.DataInterface<StockTarget> {
    /**
     * The guid and token are read from `UserService` when the request is created.
     */
    override val params = listOf(
        Pair("AppId", AppRequest.appId),
        Pair("Guid", UserService.instance.guid),
        Pair("AuthToken", UserService.instance.authToken)
    )

    override var body: String? = null
    override val deserializer = Deserializer()
    override val path: String = AppRequest.Path.GET_TARGET.value

    class Deserializer : IISResponseDeserializable<StockTarget> {
        override fun deserialize(content: String): StockTarget {
            return Gson().fromJson(content, StockTarget::class.java)
        }
    }

}
