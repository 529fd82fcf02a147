/*
 * Posts a purchase receipt string to the IAP check path, along with the current guid, auth token
 * and app id, and turns the JSON reply into a Boolean. The Deserializer treats the reply as a pass
 * or fail on its response code.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * 將 Android 端購買的收據資訊送回 IIS 端做驗證。
 */
class CheckAndroidReceiptRequest(private val receiptOrder: String) : IISRequest.DataInterface<Boolean> {

    override val body: String? = null
    override val path: String = IISRequest.Path.IAP_CHECK.value

    override val deserializer: ResponseDeserializable<Boolean> =
        Deserializer()

    /**
     * This is a computed getter, so guid and authToken are read from UserService each time params
     * is built, not when the request object is created.
     */
    override val params: List<Pair<String, Any?>>
        get() = listOf(
            "Action" to IISRequest.Action.ANDROID_CHECK_RECEIPT.value,
            "Guid" to UserService.instance.guid,
            "ReceiptData" to receiptOrder,
            "AppId" to IISRequest.appId,
            "AuthToken" to UserService.instance.authToken
        )

    class Deserializer : IISResponseDeserializable<Boolean> {
        private val normalResponseCode = 1

        override fun deserialize(content: String): Boolean {
            val jsonObject = JsonObjectDeserializer().deserialize(content)
            // A reply with no ResponseCode counts as success: {} gives 1 == 1, which is true, and
            // {"ResponseCode":0} gives false. A null object from the JSON deserializer also gives
            // false.
            return if (jsonObject != null) {
                (jsonObject.get("ResponseCode")?.asInt ?: normalResponseCode) == normalResponseCode
            } else {
                false
            }
        }
    }
}
