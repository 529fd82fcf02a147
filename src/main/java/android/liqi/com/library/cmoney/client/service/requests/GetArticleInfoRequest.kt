/*
 * Builds the request that fetches a list of articles from the mobile-code path and parses the
 * reply. GetFrom chooses the source, either stock ids with a filter or channel ids, and its sort
 * type picks the action. params combines shared identity fields with the source's own fields and
 * paging pair. Deserializer turns the reply's "Articles" array into ArticleInfo objects.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ArticleInfo
import android.liqi.com.library.cmoney.client.service.UserService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetArticleInfoRequest(private val getFrom: GetFrom,
                            private val fetchCount: Int = 20,
                            private val isIncludeLimitedAskArticle: Boolean = false) : IISRequest.DataInterface<ArrayList<ArticleInfo>> {


    /**
     * Latest pages from an article id and Popular pages by a skip count; each adds exactly one
     * paging pair to the query.
     */
    sealed class ArticleSortType {
        abstract val clientParameter: Pair<String, Any>

        data class Latest(val baseArticleId: Long = 0) : ArticleSortType() {
            override val clientParameter: Pair<String, Any> = Pair("BaseArticleId", this.baseArticleId)
        }

        data class Popular(val skipCount: Int = 0) : ArticleSortType() {
            override val clientParameter: Pair<String, Any> = Pair("SkipCount", this.skipCount)
        }
    }

    enum class ArticleFilterType(val value: Int) {
        /**
         * ALL equals 1 + 2 + 4, the bitwise OR of the other three values.
         */
        DISCUSS(1), NEWS(2), SIGNAL(4), ALL(7)
    }

    sealed class GetFrom {
        abstract val action: String

        data class Stocks(
            val stockIds: List<String>,
            val filterType: ArticleFilterType,
            val sortType: ArticleSortType) : GetFrom() {
            /**
             * The action is fixed at construction from the sort type's subclass; the when needs no
             * else branch because ArticleSortType is sealed.
             */
            override val action = when(sortType) {
                is ArticleSortType.Latest -> IISRequest.Action.GET_STOCK_LATEST_ARTICLES.value
                is ArticleSortType.Popular -> IISRequest.Action.GET_STOCK_POPULAR_ARTICLES.value
            }
        }

        data class Channels(val channels: List<Long>,
                            val sortType: ArticleSortType) : GetFrom() {
            override val action = when(sortType) {
                is ArticleSortType.Latest -> IISRequest.Action.GET_CHANNEL_LATEST_ARTICLES.value
                is ArticleSortType.Popular -> IISRequest.Action.GET_CHANNEL_POPULAR_ARTICLES.value
            }
        }
    }

    override val path = IISRequest.Path.MOBILECODE.value
    override val body: String? = null

    override val headers: Map<String, String>? = null

    override val deserializer = Deserializer()

    /**
     * The list is rebuilt on every read, so guid and auth token come from UserService at that
     * moment. Example: Stocks(["2330","2317"], NEWS, Latest(0)) adds StockIdList "2330,2317",
     * FilterType 2 and BaseArticleId 0.
     */
    override val params: List<Pair<String, Any?>>
        get() {
            val params = mutableListOf<Pair<String, Any?>>(Pair("Action", getFrom.action),
                    Pair("AppId", IISRequest.appId),
                    Pair("Guid", UserService.instance.guid),
                    Pair("AuthToken", UserService.instance.authToken),
                    Pair("FetchCount", fetchCount),
                    Pair("IsIncludeLimitedAskArticle", isIncludeLimitedAskArticle))

            // getFrom is a private val, so these checks smart-cast it to reach the subclass
            // fields.
            if (getFrom is GetFrom.Stocks) {
                params.add(Pair("StockIdList", getFrom.stockIds.joinToString(",")))
                params.add(Pair("FilterType", getFrom.filterType.value))
                params.add(getFrom.sortType.clientParameter)
            } else if (getFrom is GetFrom.Channels) {
                params.add(Pair("ChannelIdList", getFrom.channels.joinToString(",")))
                params.add(getFrom.sortType.clientParameter)
            }

            return params
        }

    class Deserializer : IISResponseDeserializable<ArrayList<ArticleInfo>> {
        override fun deserialize(content: String): ArrayList<ArticleInfo> {
            val baseJson = Gson().fromJson(content, JsonObject::class.java)
            val articleJsonArr = baseJson.getAsJsonArray("Articles")
            // A missing "Articles" key gives null here, so the method returns an empty list.
            articleJsonArr?.let {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // ArticleInfo elements.
                val type = object : TypeToken<ArrayList<ArticleInfo>>() {}.type
                return Gson().fromJson(it, type) as ArrayList<ArticleInfo>
            }
            return ArrayList<ArticleInfo>()
        }
    }
}
