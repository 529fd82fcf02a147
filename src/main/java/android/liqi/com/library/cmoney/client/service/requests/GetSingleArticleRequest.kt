/*
 * Builds a mobile-code request that fetches one article by id with the app id, guid and access
 * token. It parses the reply into an Article through Article's own Deserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Article
import com.google.gson.GsonBuilder

/**
 * This class is to get single article
 */
class GetSingleArticleRequest(
        private val articleId: Int,
        private val guid: String,
        private val accessToken: String
): IISRequest.DataInterface<Article>{

    override val body: String? = null
    /**
     * The headers are explicitly null, so this request adds no headers of its own.
     */
    override val headers: Map<String, String>? = null
    override val path = IISRequest.Path.MOBILECODE.value
    /**
     * This list is built once at construction, so it keeps the guid and token given to the
     * constructor.
     */
    override val params: List<Pair<String, Any>> =
            listOf(
                    Pair("action", IISRequest.Action.GET_SINGLE_ARTICLE.value),
                    Pair("appid", IISRequest.appId),
                    Pair("guid", guid),
                    Pair("authtoken", accessToken),
                    Pair("ArticleId", articleId)
            )
    override val deserializer: Deserializer = Deserializer()

    class Deserializer: IISResponseDeserializable<Article> {
        override fun deserialize(content: String): Article {
            // Registering Article.Deserializer for the Article type sends the top-level parse
            // through it instead of Gson's reflective mapping.
            val serializer = Article.Deserializer()
            return GsonBuilder()
                    .registerTypeAdapter(Article::class.java, serializer)
                    .create()
                    .fromJson(content, Article::class.java)
        }

    }
}
