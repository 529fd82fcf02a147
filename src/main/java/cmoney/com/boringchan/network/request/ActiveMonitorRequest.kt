/*
 * Describes a request that switches one monitoring condition on or off. It supplies the
 * common-service path, the query parameters, no body, and a deserializer that reads the reply into
 * an ApiResult.
 */
package cmoney.com.boringchan.network.request

import android.liqi.com.library.cmoney.client.service.UserService

import cmoney.com.boringchan.model.api.ApiResult
import cmoney.com.boringchan.network.ApiResultDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

class ActiveMonitorRequest(conditionId: Long, isActive: Boolean) : BoringChanRequest.DataInterface<ApiResult> {
    override val body: String? = null

    /**
     * This list is built once, when the object is created, so guid and authToken are the values
     * UserService held at that moment.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to BoringChanRequest.Action.ACTIVE_CONDITIONS.value,
        "conditionId" to conditionId,
        "isActive" to isActive,
        "appId" to 9,
        "guid" to UserService.instance.guid,
        "authToken" to UserService.instance.authToken
    )

    override val deserializer: ResponseDeserializable<ApiResult> = ApiResultDeserializer()

    override val path: String = BoringChanRequest.Path.COMMON_SERVICE.value
}
