/*
 * Describes a request for notes matching a set of tags. params carries the query fields, body
 * stays null, and Deserializer turns the response into Blog objects.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Blog
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetBlogsByTagRequest(val tags: List<Long>,
                           val noteId: Long? = null,
                           val fetchSize: Int? = null,
                           val fetchDay: Int? = null,
                           val blogId: Int? = null,
                           private val isShowAllFree: Boolean = false): NotesRequest.DataInterface<ArrayList<Blog>> {
    override val deserializer: ResponseDeserializable<ArrayList<Blog>> = Deserializer()

    override val body: String? = null

    override val path: String = NotesRequest.Path.CHIP_K_API.value

    /**
     * This is computed on every read, so the list reflects the current property values. Tags [12,
     * 34] become "12,34", and an empty tag list becomes an empty string.
     */
    override val params: List<Pair<String, Any>>
        get() {
            val list = arrayListOf<Pair<String, Any>>(
                Pair("action", NotesRequest.Action.GET_NOTES_BY_TAGS.value),
                Pair("tags", tags.joinToString(",")),
                Pair("isshowallfree", isShowAllFree))

            // Optional filters are only sent when set
            noteId?.let { list.add(Pair("noteid", it)) }
            // A null filter is simply left out of the query rather than sent as an empty value.
            fetchSize?.let { list.add(Pair("fetchsize", it)) }
            fetchDay?.let { list.add(Pair("fetchday", it)) }
            blogId?.let { list.add(Pair("blogid", it)) }

            return list.toList()
        }

    class Deserializer: IISResponseDeserializable<ArrayList<Blog>> {
        override fun deserialize(content: String): ArrayList<Blog> {
            val jsonObject = Gson().fromJson(content, JsonObject::class.java)
            // A response with no "Notes" member yields an empty list instead of throwing.
            val jsonArray = jsonObject.getAsJsonArray("Notes") ?: return arrayListOf()

            // The TypeToken keeps the Blog element type at runtime, so Gson builds Blog objects
            // rather than generic maps.
            val listType = object : TypeToken<ArrayList<Blog>>() {}.type
            return Gson().fromJson(jsonArray, listType)
        }
    }
}
