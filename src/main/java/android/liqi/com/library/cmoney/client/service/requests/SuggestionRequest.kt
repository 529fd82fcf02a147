/*
 * Builds a request that posts user-written content, together with device and app details, under
 * the CREATEARTICLETOOCEAN action, and turns the JSON reply into ResponseCodeData through Gson.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.os.Build
import com.google.gson.Gson

class SuggestionRequest (
    content: String,
    appVersion: String,
    guid: String,
    authToken: String,
) : IISRequest.DataInterface<ResponseCodeData> {

    override val path = IISRequest.Path.MOBILECODE.value

    /**
     * OsVersion and DeviceName are read from the running device's Build fields when the object is
     * constructed, so each instance reports the phone it was created on.
     */
    override val params = listOf(
        "Action" to IISRequest.Action.CREATEARTICLETOOCEAN.value,
        "Guid" to guid,
        "AppId" to IISRequest.appId,
        "Device" to 2, /// 2: android
        "Content" to content,
        "OsVersion" to Build.VERSION.RELEASE,
        "AppVersion" to appVersion, // 版本號
        "DeviceName" to Build.MODEL, /// 手機型號
        "AuthToken" to authToken,
    )

    override val headers = mutableMapOf("Content-Type" to "application/x-www-form-urlencoded")
    override val body: String? = null
    override val deserializer = Deserializer()

    inner class Deserializer: IISResponseDeserializable<ResponseCodeData> {
        // Maps the whole reply body onto ResponseCodeData by field name, creating a new Gson on
        // each call.
        override fun deserialize(content: String): ResponseCodeData =
                Gson().fromJson(content, ResponseCodeData::class.java)

    }
}
