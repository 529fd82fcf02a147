/*
 * Builds a GETSTOCKINSTANTDATA request for one stock, passing its ID as commkey along with the
 * given status codes and the caller's Guid and AuthToken, and parses the JSON reply into TopFive
 * with Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.TopFive
import com.google.gson.Gson

class TopFiveRequest(
        stockID: String,
        statusCodes: Int,
        guid: String,
        authToken: String,
) : IISRequest.DataInterface<TopFive> {

    override val path = IISRequest.Path.INSTANTTRADING.value

    override val params = listOf(
            "action" to IISRequest.Action.GETSTOCKINSTANTDATA.value,
            "commkey" to stockID,
            "statusCodes" to statusCodes,
            "AppId" to IISRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
    )

    override val body: String? = null

    override val deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<TopFive> {
        // The reply is mapped straight onto TopFive, without first checking that it is a JSON
        // object.
        override fun deserialize(content: String): TopFive {
            return Gson().fromJson(content, TopFive::class.java)
        }
    }
}
