/*
 * Requests RSS news articles for one stock and decodes the reply into a list of News. Every query
 * value is fixed when the object is constructed. The deserializer first reads the whole reply as a
 * generic JSON object. It then decodes only its "News" array, with timestamps read as epoch
 * seconds. It yields an empty list when that array is absent.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.News
import android.liqi.com.library.extension.formatString
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.util.Date

class GetStockNewsRequest(
    stockID: String,
    fetchSize: Int,
    condition: String,
    fromDate: Date,
    beforeDays: Int,
    baseArticleID: Int,
    filterType: FilterType,
    guid: String,
    authToken: String
) : IISRequest.DataInterface<ArrayList<News>> {

    /**
     * The chosen entry's integer value is sent as the filterType parameter, so AND sends 0 and OR
     * sends 1.
     */
    enum class FilterType(val value: Int) {
        AND(0),
        OR(1)
    }

    override val body: String?
        get() = null
    override val path: String = IISRequest.Path.StockNews.value
    /**
     * These are evaluated once at construction, not through a getter, so later changes elsewhere
     * are not picked up. fromDate is sent as text in yyyy/MM/dd form.
     */
    override val params: List<Pair<String, Any>> = listOf(
        Pair("Action", IISRequest.Action.StockRssArticles.value),
        Pair("stockId", stockID),
        Pair("fetchSize", fetchSize),
        Pair("condition", condition),
        Pair("fromDate", fromDate.formatString("yyyy/MM/dd")),
        Pair("beforeDays", beforeDays),
        Pair("baseArticleId", baseArticleID),
        Pair("filterType", filterType.value),
        Pair("appid", IISRequest.appId),
        Pair("guid", guid),
        Pair("authToken", authToken)
    )

    override val deserializer: ResponseDeserializable<ArrayList<News>> = GetStockNewsRequest.Deserializer()


    class Deserializer : IISResponseDeserializable<ArrayList<News>> {
        override fun deserialize(content: String): ArrayList<News> {
            val json = Gson().fromJson(content, JsonObject::class.java)
            // getAsJsonArray gives null when the reply has no "News" member. In that case the let
            // block is skipped and the empty list below is returned.
            json.getAsJsonArray("News")?.let {
                // Timestamps arrive as epoch seconds
                val deserializer =
                    JsonDeserializer<Date> { json, _, _ -> if (json == null) null else Date(json.asLong * 1000) }
                val gson = GsonBuilder().registerTypeAdapter(Date::class.java, deserializer).create()
                // The TypeToken keeps the element type News visible to Gson. Without it, a raw
                // ArrayList would be filled with generic maps instead of News objects.
                val type = object : TypeToken<ArrayList<News>>() {}.getType()
                return gson.fromJson<ArrayList<News>>(it, type)
            }
            return arrayListOf()
        }
    }

}
