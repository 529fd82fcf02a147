/*
 * Asks the instant-trading path for the after-hours time for a given guid and auth token. The
 * deserializer reads the reply's Date field as a local date-time string and converts it to a Date.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.extension.toDate
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.Date

class GetAfterHoursRequest(private val guid: String, private val authToken: String) :
    IISRequest.DataInterface<Date> {

    override val path = IISRequest.Path.INSTANTTRADING.value

    override val params: List<Pair<String, Any>>
        get() = listOf(
            Pair("action", IISRequest.Action.GETAFTERHOURSTIME.value),
            Pair("AppId", IISRequest.appId),
            Pair("Guid", guid),
            Pair("AuthToken", authToken)
        )

    override val deserializer: IISResponseDeserializable<Date> =
        Deserializer()

    override val body: String? = null

    class Deserializer : IISResponseDeserializable<Date> {
        override fun deserialize(content: String): Date {
            var returnDate: Date

            val resultJson = Gson().fromJson(
                content, JsonObject::class.java
            )

            // The reply is expected to be a JSON object that has a Date field.
            val date: JsonElement = resultJson["Date"]

            // The pattern has no time zone and no fractional seconds, so the string must end at
            // the seconds.
            val afterHoursDate: Date? = date.asString.toDate(
                "yyyy-MM-dd'T'HH:mm:ss"
            )

            // If toDate gives null, the current time is returned instead.
            returnDate = afterHoursDate ?: Date()

            return returnDate
        }

    }
}
