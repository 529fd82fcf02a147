/*
 * Asks the server to create or update an announcement for a channel from an existing article:
 * channelId is formatted into the path, while the app id, guid, token and article id go into a
 * JSON body, and IsSuccessDeserializer turns the reply into a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

/**
 * 建立或更新官方公告
 */
class OceanCreateOrUpdateAnnouncementsRequest(
    private val guid: String,
    private val authToken: String,
    private val channelId: Long,
    private val articleId: Int) : OceanRequest.DataInterface<Boolean> {

    override val params: List<Pair<String, Any>>? = null

    override val deserializer: ResponseDeserializable<Boolean> =
        IsSuccessDeserializer()

    override val path: String =
        String.format(OceanRequest.Path.CreateOrUpdateAnnouncement.value, channelId)

    /**
     * Computed once during construction from the constructor arguments.
     */
    override val body: String = getJsonBody()

    private fun getJsonBody(): String {
        val map = mapOf(
            "AppId" to OceanRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken,
            "ArticleId" to articleId)
        return Gson().toJson(map)
    }
}
