/*
 * Fetches one page of media for a given app from the MEDIA path and converts the JSON array reply
 * into MediaByAppId items. Paging comes from skipCount and fetchCount, filtering from the charge
 * type's value, and all of them are fixed at construction.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MediaByAppId
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonArrayDeserializer
import android.liqi.com.library.utility.EnumHelper
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetMediaListByAppIdRequest(skipCount: Int, fetchCount: Int,chargeType: EnumHelper.ChargeType,appId: Int) : IISRequest.DataInterface<List<MediaByAppId>> {
    override val body: String? = null
    override val params: List<Pair<String, Any?>> = listOf(
            Pair("action", IISRequest.Action.GET_MEDIA_LIST_BY_APP_ID.value),
            Pair("guid", UserService.instance.guid),
            Pair("appId", appId),
            Pair("authToken", UserService.instance.authToken),
            Pair("skipCount", skipCount),
            Pair("fetchCount", fetchCount),
            Pair("chargeType", chargeType.value)
    )
    override val deserializer: ResponseDeserializable<List<MediaByAppId>> = Deserializer()
    override val path: String =  IISRequest.Path.MEDIA.value

    class  Deserializer: IISResponseDeserializable<List<MediaByAppId>> {
        override fun deserialize(content: String): List<MediaByAppId> {
            // Each array element is mapped on its own: a three-element array gives three items,
            // while a null from JsonArrayDeserializer gives emptyList() instead of null.
            return JsonArrayDeserializer().deserialize(content)?.map{
                Gson().fromJson(it,MediaByAppId::class.java) } ?: emptyList()
        }
    }
}
