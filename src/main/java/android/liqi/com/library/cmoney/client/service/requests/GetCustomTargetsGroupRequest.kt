/*
 * Describes a request for a user's stock custom groups and their lists, where the caller supplies
 * the guid and auth token instead of a shared user service providing them. Its deserializer reads
 * the "Group" array from the response into CustomTargets objects. When that array is missing or
 * cannot be read, it throws a FuelError that carries the raw response text.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonArray

class GetCustomTargetsGroupRequest (guid: String, authToken: String) : IISRequest.DataInterface<ArrayList<CustomTargets>> {

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    override val params: List<Pair<String, Any>> = listOf(
            "action" to IISRequest.Action.GETCUSTOMGROUPANDLIST.value,
            "guid" to guid,
            "docType" to "stock",
            "AppId" to IISRequest.appId,
            "AuthToken" to authToken
        )

    override val body: String? = null

    override val deserializer: ResponseDeserializable<ArrayList<CustomTargets>> = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<CustomTargets>> {

        override fun deserialize(content: String): ArrayList<CustomTargets> {
            // The safe calls let a null parse result or a missing "Group" key become null here
            // instead of throwing, so the code below can report it with the raw content.
            val deserialize: JsonArray? = JsonObjectDeserializer().deserialize(content)?.get("Group")?.asJsonArray
            deserialize?.let {
                return it.map { Gson().fromJson<CustomTargets>(it, CustomTargets::class.java) }
                        .let { arrayListOf(*it.toTypedArray()) }
            }
            throw FuelError.wrap(Exception("CUSTOM_GROUP_EX:" + content))
        }
    }
}
