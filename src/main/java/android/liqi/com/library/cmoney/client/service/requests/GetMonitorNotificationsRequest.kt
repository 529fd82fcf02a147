/*
 * Builds a request for monitor notifications using a caller-supplied guid and token; the
 * deserializer parses the wrapper JSON and returns its pushSet list.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MonitorNotification
import android.liqi.com.library.cmoney.client.model.MonitorNotifications
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.GsonBuilder

/**
 * Credentials come from the constructor instead of UserService, so the caller must supply a
 * current session.
 */
class GetMonitorNotificationsRequest(
    val guid: String,
    val authToken: String
) : AppRequest.DataInterface<List<MonitorNotification>> {

    override val path: String = AppRequest.Path.GET_MONITOR_NOTIFICATIONS.value

    override val params: List<Pair<String, Any>>
        get() = listOf(
            "AppId" to AppRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        )

    override val body: String? = null

    class Deserializer : IISResponseDeserializable<List<MonitorNotification>> {
        override fun deserialize(content: String): List<MonitorNotification> {
            // Date fields in the payload are read with this 24-hour year-month-day pattern.
            val gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()
            return gson.fromJson(content, MonitorNotifications::class.java).pushSet
        }
    }

    override val deserializer: ResponseDeserializable<List<MonitorNotification>> = Deserializer()
}
