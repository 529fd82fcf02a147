/*
 * Describes a signals request that sends the app id with the caller's guid and auth token to the
 * GET_SIGNALS path. The `Deserializer` turns the response text into `SignalData` with Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import kotlin.Pair

class StockConditionRequest(guid:String, authToken:String):AppRequest.DataInterface<SignalData> {

    /**
     * The list is built once, when the object is created, from the constructor arguments.
     */
    override val params = listOf(
        Pair("AppId", AppRequest.appId),
        Pair("Guid", guid),
        Pair("AuthToken", authToken)
    )
    override var body:String? = null
    override val deserializer = Deserializer()
    override val path: String = AppRequest.Path.GET_SIGNALS.value

    class Deserializer : IISResponseDeserializable<SignalData> {
        override fun deserialize(content: String): SignalData {
            return Gson().fromJson(content, SignalData::class.java)
        }

    }

}
