/*
 * Asks the custom-group path to create a group with the caller's name for the current user. The
 * JSON reply is mapped to a CustomTargets that holds the new group's number and name.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class AddingCustomGroupRequest(val name: String) : IISRequest.DataInterface<CustomTargets> {
    override val body: String? = null

    /**
     * These keys are lowercase, unlike the capitalized keys in the account-info request. The guid
     * and token are read from UserService once, when the request is constructed.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.ADDING_CUSTOM_GROUP.value,
        "appid" to IISRequest.appId,
        "guid" to UserService.instance.guid,
        "authtoken" to UserService.instance.authToken,
        "docName" to name
    )
    override val deserializer: ResponseDeserializable<CustomTargets> = Deserializer()

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    class Deserializer : IISResponseDeserializable<CustomTargets> {
        override fun deserialize(content: String): CustomTargets {
            // Only docNo and docName are taken from the parsed reply. Anything else Gson fills in
            // is discarded.
            val result = Gson().fromJson(content, CustomTargets::class.java)
            // A newly created group starts with no stocks
            return CustomTargets (
                docNo = result.docNo,
                docName = result.docName,
                itemList = ArrayList()
            )
        }
    }

}
