/*
 * Builds a request that deletes one article: it sends no query parameters, puts the article id,
 * app id, guid and token into a JSON body, and reads the reply as a success flag.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.deserializers.IsSuccessDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class DeleteArticleRequest(
    private val articleID: Int,
    private val guid: String,
    private val authToken: String
) : OceanRequest.DataInterface<Boolean> {

    override val params: List<Pair<String, Any>>? = null
    /**
     * As a getter, the body is serialized again on every read.
     */
    override val body: String
        get() = mapOf(
            "ArticleId" to articleID,
            "AppId" to OceanRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken
        ).let { Gson().toJson(it) }

    override val path = OceanRequest.Path.DELETE_ARTICLE.value
    override val deserializer: ResponseDeserializable<Boolean> = IsSuccessDeserializer()
}
