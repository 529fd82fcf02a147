/*
 * Builds an Ocean request that reports an article, sending a JSON body and reading the reply with
 * IsSuccessDeserializer. The body pairs the article id and reason with the app id and the current
 * user's Guid and AuthToken.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ImpeachArticleRequest(private val id: Long, private val reason: String): OceanRequest.DataInterface<Boolean> {
    override val params: List<Pair<String, Any>>? = null
    /**
     * A getter rather than a stored value, so each read re-serializes and picks up the Guid and
     * AuthToken that UserService holds at that moment.
     */
    override val body: String
        get() = Gson().toJson(mapOf(
                "ArticleId" to id,
                "Reason" to reason,
                "AppId" to OceanRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
        ))
    override val path: String = OceanRequest.Path.IMPEACH_ARTICLE.value
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
