/*
 * Sends a subscribe or unsubscribe call for one app notice category, passing the notice's appId
 * and subcategory with the member key and flag as parameters. Its deserializer turns the JSON
 * reply into an ApiResult, taking success from "Result" and the message from "ErrorMsg".
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

import cmoney.com.boringchan.model.AppNotice
import cmoney.com.boringchan.model.api.ApiResult

import com.github.kittinunf.fuel.core.ResponseDeserializable

class SetAppNoticeRequest(appNotice: AppNotice, isSubscribed: Boolean) :
    BoringChanRequest.DataInterface<ApiResult> {

    override val body: String? = null
    /**
     * The getter overrides the inherited base headers with an empty map on every access.
     */
    override val baseHeaders: Map<String, String> get() = emptyMap()
    override val params: List<Pair<String, Any?>> = listOf(
        "appId" to appNotice.appId,
        "subcategory" to appNotice.subcategory,
        "memberPk" to UserService.instance.memberPK,
        "isSubscribed" to isSubscribed
    )

    override val deserializer: ResponseDeserializable<ApiResult> = Deserializer()

    override val path: String get() = BoringChanRequest.Path.SET_APP_NOTICE.value

    class Deserializer : BoringChanResponseDeserializable<ApiResult> {
        override fun deserialize(content: String): ApiResult? {
            val jsonObject = JsonObjectDeserializer().deserialize(content)
            val result = jsonObject?.get("Result")
            // Success requires a parsed object whose "Result" is 1; a Result of 0 still produces
            // an ApiResult with isSuccess false.
            val isSuccess = jsonObject != null
                && result != null
                && result.asInt == 1
            // A missing "ErrorMsg" makes the whole result null, even when Result is 1.
            val message = jsonObject?.get("ErrorMsg")
                ?.asString ?: return null
            return ApiResult(isSuccess, message)
        }
    }

}
