/*
 * Replaces the item list of one custom group. The group's docNo, docName and items, the fixed
 * docType "stock" and the caller's credentials are sent with action UPDATECUSTOMLIST. The nested
 * Deserializer reads the "IsSuccess" flag from the JSON reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.CustomTargets
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdateCustomTargetGroupRequest(guid: String, authToken: String, customTargets: CustomTargets) : IISRequest.DataInterface<Boolean> {
    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value
    override val params: List<Pair<String, Any>> = listOf(
        "action" to IISRequest.Action.UPDATECUSTOMLIST.value,
        "guid" to guid,
        "docno" to customTargets.docNo,
        "docname" to customTargets.docName,
        "docType" to "stock",
        "list" to customTargets.itemList.joinToString(";"),
        "AppId" to IISRequest.appId,
        "AuthToken" to authToken
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean? {
            // If the JSON object cannot be produced, result is null and the elvis operator below
            // returns false.
            val result = JsonObjectDeserializer().deserialize(content)
            return result?.run {
                try {
                    // A missing key or a value that cannot be read as a boolean throws, and the
                    // exception is caught as false. So this method never returns null, despite its
                    // nullable signature.
                    this["IsSuccess"].asBoolean
                } catch (e: Exception) {
                    false
                }
            } ?: false
        }
    }

}
