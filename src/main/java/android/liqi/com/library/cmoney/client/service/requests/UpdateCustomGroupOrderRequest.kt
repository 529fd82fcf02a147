/*
 * Saves a new order for custom groups in one request. Each group's docNo and order are packed into
 * a single "ordermap" string, which is sent with action UPDATE_CUSOMT_GROUP_ORDER and the current
 * user's credentials.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdateCustomGroupOrderRequest(private val customGroup: List<CustomTargets>) : IISRequest.DataInterface<Boolean> {
    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value
    /**
     * Calling getOrderMapParam here works because customGroup is a constructor property and is set
     * before this initializer runs.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.UPDATE_CUSOMT_GROUP_ORDER.value,
        "appid" to IISRequest.appId,
        "guid" to UserService.instance.guid,
        "authtoken" to UserService.instance.authToken,
        "ordermap" to getOrderMapParam()
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()

    // Builds "{docNo:order,docNo:order}"
    private fun getOrderMapParam(): String {
        val orderMap = StringBuilder()
        // The lambda parameter shadows the customGroup property, so inside the lambda the name
        // refers to one element.
        customGroup.forEach { customGroup -> orderMap.append("${customGroup.docNo}:${customGroup.order},") }
        // Example: docNo 5 with order 1 and docNo 9 with order 2 gives "5:1,9:2,". dropLast
        // removes the trailing comma, giving "{5:1,9:2}". An empty list gives "{}".
        return "{${orderMap.toString().dropLast(1)}}"
    }

}
