/*
 * Turns push notifications on or off for the current user. It sends action UPDATE_IF_NEED_PUSH to
 * the MOBILE_PUSH path, and IsSuccessDeserializer turns the reply into a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import android.liqi.com.library.cmoney.client.service.manager.APIClientManager
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdatePushPermissionRequest(isNeedPush: Boolean) : IISRequest.DataInterface<Boolean> {
    override val path: String = IISRequest.Path.MOBILE_PUSH.value
    /**
     * AppId is read from APIClientManager.sharedManager, not IISRequest.appId. Guid and Authtoken
     * are read from UserService when the request is constructed.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to IISRequest.Action.UPDATE_IF_NEED_PUSH.value,
        "AppId" to APIClientManager.sharedManager.appID,
        "Guid" to UserService.instance.guid,
        "Authtoken" to UserService.instance.authToken,
        "IsNeedPush" to isNeedPush
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()

}
