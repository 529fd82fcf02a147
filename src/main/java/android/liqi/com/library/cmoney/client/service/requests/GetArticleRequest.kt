/*
 * Builds an article-list request whose query parameters depend on the chosen Scope, and turns the
 * reply into a list of Article objects. The params getter always sends the action, app id, guid
 * and auth token, then adds the paging or stock fields of the Scope variant. Deserializer reads
 * the "Articles" array from the root object and decodes each entry with Article.Deserializer.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Article
import android.liqi.com.library.cmoney.client.network.MultipartBody
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetArticleRequest (
    private val scope: Scope,
    private val fetchCount: Int,
    private val guid: String,
    private val accessToken: String
) : IISRequest.DataInterface<ArrayList<Article>> {

    override val headers: Map<String, String>? = null

    override val body: String? = null

    override val path = IISRequest.Path.MOBILECODE.value

    /**
     * A getter, so the list is rebuilt on every read from the current constructor values.
     */
    override val params: List<Pair<String, Any>>
        get() {
            val pairs = arrayListOf<Pair<String, Any>>(
                "action" to scope.action,
                "appid" to IISRequest.appId,
                "guid" to guid,
                "authtoken" to accessToken
            )

            // Example: Hottest(skipCount = 20) with fetchCount 10 sends the four base pairs plus
            // fetchCount=10 and skipCount=20.
            when (scope) {
                is Scope.Latest -> {
                    pairs.add("fetchCount" to fetchCount)
                    pairs.add("baseArticleId" to scope.startFromArticleId)
                }
                is Scope.Hottest -> {
                    pairs.add("fetchCount" to fetchCount)
                    pairs.add("skipCount" to scope.skipCount)
                }
                is Scope.StockArticles -> {
                    // StockArticles sends fetchCount under the key "fetchsize" instead of
                    // "fetchCount", and sends its start id as "articleId".
                    pairs.add("stockId" to scope.stockID)
                    pairs.add("fetchsize" to fetchCount)
                    pairs.add("articleId" to scope.startFromArticleId)
                    pairs.add("ReplyFetchSize" to scope.replyFetchSize)
                    pairs.add("IsIncludeLimitedAskArticle" to scope.isIncludeLimitedAskArticle)
                }
            }

            return pairs.toList()
        }

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<Article>> {

        override fun deserialize(content: String): ArrayList<Article> {
            val gson = Gson()

            val rootObject: JsonObject = gson.fromJson(content, JsonObject::class.java)
            // When the reply has no "Articles" key, this is null and the method returns an empty
            // list.
            val jsonArray: JsonArray? = rootObject.getAsJsonArray("Articles")

            return if (jsonArray != null) {
                // The anonymous TypeToken subclass keeps the generic ArrayList<Article> type,
                // which Gson needs to build typed elements.
                val articleListType = object : TypeToken<ArrayList<Article>>() {}.type
                // The registered adapter makes Gson parse every array element through
                // Article.Deserializer rather than plain field mapping.
                val articleList: ArrayList<Article> = GsonBuilder().registerTypeAdapter(Article::class.java, Article.Deserializer()).create().fromJson(jsonArray, articleListType)
                articleList
            } else {
                ArrayList()
            }
        }
    }

    /**
     * Each variant fixes the action string and decides which extra parameters the params getter
     * adds.
     */
    sealed class Scope {
        abstract val action: String

        data class Latest(val startFromArticleId: Int): Scope() {
            override val action: String = IISRequest.Action.GETLATESTARTICLES.value
        }
        data class Hottest(val skipCount: Int): Scope() {
            override val action: String = IISRequest.Action.GETHOTTESTARTICLES.value
        }
        /**
         * When not given, replyFetchSize is sent as 0 and isIncludeLimitedAskArticle as false.
         */
        data class StockArticles(
            val stockID: String,
            val startFromArticleId: Int,
            val replyFetchSize: Int = 0,
            val isIncludeLimitedAskArticle: Boolean = false
        ): Scope() {
            override val action: String = IISRequest.Action.STOCKARTICLES.value
        }
    }
}
