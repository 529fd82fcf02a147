/*
 * Builds the stock search request for queryKey and parses the reply, a JSON array of Key/Value
 * objects, into SearchResultItem entries.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class SearchStockRequest(private val queryKey: String) : IISRequest.DataInterface<List<SearchResultItem>> {

    override val body: String? = null

    override val params: List<Pair<String, Any>> = listOf(
        Pair("action", IISRequest.Action.SEARCHSTOCK.value),
        Pair("Querykey", queryKey)
    )

    override val deserializer: ResponseDeserializable<List<SearchResultItem>> = Deserializer()

    override val path: String = IISRequest.Path.GETCUSTOMGROUPANDLIST.value

    class Deserializer : IISResponseDeserializable<List<SearchResultItem>> {
        override fun deserialize(content: String): List<SearchResultItem> {
            // Parses into an array, then copies it to a List, so an empty JSON array yields an
            // empty list.
            return Gson().fromJson(content, Array<SearchResultItem>::class.java).toList()
        }
    }
}
