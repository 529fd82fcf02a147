/*
 * Reports a click on a news article to the stock-news path, sending the article id, app id, guid
 * and auth token with the AddRssArticleClickCount action and no body.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.ResponseDeserializable

internal class ViewStockNewsRequest(newsID: Int, guid: String, authToken: String) : IISRequest.DataInterface<Boolean> {
    override val path: String = IISRequest.Path.StockNews.value
    override val params: List<Pair<String, Any>> = listOf("Action" to IISRequest.Action.AddRssArticleClickCount.value, "ArticleId" to newsID, "appid" to IISRequest.Companion.appId, "guid" to guid, "authToken" to authToken)
    override val deserializer: ResponseDeserializable<Boolean> = Deserializer()

    override var body: String? = null
        private set

    enum class FilterType(val value: Int) {
        AND(0),
        OR(1)
    }

    /**
     * The reply content is ignored, and every deserialized reply becomes true.
     */
    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            return true
        }
    }
}
