/*
 * Builds the request that removes one custom stock group, chosen by docNo, for the signed-in user.
 * It sends only query parameters, with no body, and turns the reply into a Boolean success flag
 * through IsSuccessDeserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer

import com.github.kittinunf.fuel.core.ResponseDeserializable

/**
 * 移除自選股群組
 * @param docNo 文件編號
 */
class DeleteCustomGroupRequest(val docNo: Int) : IISRequest.DataInterface<Boolean> {

    /**
     * This is set once at construction, so the guid and auth token are the ones UserService holds
     * when the object is built, not when it is sent.
     */
    override val params: List<Pair<String, Any>> = listOf(
            "action" toParam IISRequest.Action.DELETE_CUSTOM_GROUP.value,
            "appid" toParam IISRequest.appId,
            "guid" toParam UserService.instance.guid,
            "authtoken" toParam UserService.instance.authToken,
            "docNo" toParam docNo)

    override val body: String?
        get() = null

    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value
}
