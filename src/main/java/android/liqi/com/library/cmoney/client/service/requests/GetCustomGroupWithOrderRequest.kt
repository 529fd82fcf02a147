/*
 * Describes a request for the user's stock custom groups: the path, the query parameters and no
 * body, plus a deserializer that turns the response's "Group" array into a list of CustomTargets.
 * The guid and auth token come from the UserService singleton.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetCustomGroupWithOrderRequest : IISRequest.DataInterface<ArrayList<CustomTargets>> {

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    /**
     * Built once when the object is created, so it keeps the guid and token current at that
     * moment; build a new request after they change.
     */
    override val params: List<Pair<String, Any?>> = listOf(
            "action" to IISRequest.Action.GET_CUSTOM_GROUP_WITH_ORDER.value,
            "guid" to UserService.instance.guid,
            "docType" to "stock",
            "AuthToken" to UserService.instance.authToken,
            "AppId" to IISRequest.appId
        )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<CustomTargets>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<CustomTargets>> {
        override fun deserialize(content: String): ArrayList<CustomTargets> {
            // Throws if the JSON deserializer yields null or "Group" is absent, because the
            // non-null assertion and asJsonArray leave no fallback; each element is mapped with
            // its own Gson instance and then copied into an ArrayList.
            return JsonObjectDeserializer().deserialize(content)!!["Group"].asJsonArray
                .map { Gson().fromJson<CustomTargets>(it, CustomTargets::class.java) }
                .let { arrayListOf(*it.toTypedArray()) }
        }
    }
}
