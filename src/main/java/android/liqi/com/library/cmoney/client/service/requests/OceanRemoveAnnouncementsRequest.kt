/*
 * Builds the request that removes an announcement for one article in a club channel. The channel
 * id goes into the path, and the app id, user credentials and article id go into a JSON body with
 * no query parameters. The reply becomes a Boolean.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class OceanRemoveAnnouncementsRequest(
        private val guid: String,
        private val authToken: String,
        private val channelId: Long,
        private val articleId: Int
) :
        OceanRequest.DataInterface<Boolean> {
    override val params: List<Pair<String, Any>>? = null

    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()

    /**
     * String.format fills the template's single %d, so channel 42 gives
     * /api/club/42/removeannouncement.
     */
    override val path: String = String.format(OceanRequest.Path.RemoveAnnouncement.value, channelId)

    override val body: String = getJsonBody()

    private fun getJsonBody(): String {
        val map = mapOf(
                "AppId" to OceanRequest.appId,
                "Guid" to guid,
                "AuthToken" to authToken,
                "ArticleId" to articleId
        )
        return Gson().toJson(map)
    }
}
