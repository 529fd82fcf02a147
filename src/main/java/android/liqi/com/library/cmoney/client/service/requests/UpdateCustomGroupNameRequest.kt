/*
 * Renames a custom group by sending action UPDATE_CUSTOM_GROUP_NAME to the GETCUSTOMGROUPANDLIST
 * path along with the current user's credentials. IsSuccessDeserializer reduces the reply to a
 * Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable

class UpdateCustomGroupNameRequest(docNO: Int, docName: String) : IISRequest.DataInterface<Boolean> {
    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value
    /**
     * guid and authToken are read from UserService.instance when this object is constructed, not
     * when it is sent. The Any? type lets either of them be null.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "action" to IISRequest.Action.UPDATE_CUSTOM_GROUP_NAME.value,
        "appid" to IISRequest.appId,
        "guid" to UserService.instance.guid,
        "authtoken" to UserService.instance.authToken,
        "docNo" to docNO,
        "docName" to docName
    )
    override val body: String? = null
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()

}
