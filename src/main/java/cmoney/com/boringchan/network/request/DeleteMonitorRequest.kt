/*
 * Describes a COMMON_SERVICE call that deletes one monitoring condition by conditionId. It sends
 * app id 9 with the current user's guid and authToken, sends no body, and reads the reply with
 * ApiResultDeserializer.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService
import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.network.ApiResultDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class DeleteMonitorRequest(conditionId: Long) : BoringChanRequest.DataInterface<ApiResult> {
    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value
    /**
     * guid and authToken are read from UserService.instance when this object is constructed, so a
     * request built before the credentials change still sends the old ones.
     */
    override val params =
        listOf(
            "action" to BoringChanRequest.Action.DELETE_CONDITIONS.value,
            "conditionId" to conditionId,   //設定條件ID
            "appId" to 9,
            "guid" to UserService.instance.guid,
            "authToken" to UserService.instance.authToken
        )

    override val deserializer: ResponseDeserializable<ApiResult> = ApiResultDeserializer()
    override val body: String? = null
}
