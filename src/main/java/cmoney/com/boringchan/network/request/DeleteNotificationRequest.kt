/*
 * Describes a COMMON_SERVICE call that deletes several push notifications at once. It sends app id
 * 9 and the current user's credentials, sends no body, and parses the reply with
 * ApiResultDeserializer.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.network.ApiResultDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class DeleteNotificationRequest(pushIdList:List<String>) : BoringChanRequest.DataInterface<ApiResult> {
    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value
    /**
     * The ids are joined with commas, so ["a", "b"] becomes "a,b" and an empty list sends an empty
     * string. The keys AppId, Guid and AuthToken are capitalised here and are sent exactly as
     * written.
     */
    override val params =
        listOf(
            "action" to BoringChanRequest.Action.DELETE_PUSH.value,
            "pushIds" to pushIdList.joinToString(","),
            "AppId" to 9,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
        )

    override val deserializer: ResponseDeserializable<ApiResult> = ApiResultDeserializer()
    override val body: String? = null
}
