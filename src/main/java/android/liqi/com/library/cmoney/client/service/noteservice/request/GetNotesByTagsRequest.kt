/*
 * Builds the POST for notes by tag. Its fields become a JSON body, its path and headers come from
 * NoteRequest.DataInterface, and Deserializer turns the reply's Notes array into NoteBlog objects.
 */
package android.liqi.com.library.cmoney.client.service.noteservice.request

import android.liqi.com.library.cmoney.client.service.noteservice.model.NoteBlog
import android.liqi.com.library.cmoney.client.service.requests.IISResponseDeserializable
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

class GetNotesByTagsRequest(
    val tags: List<Long>,
    val baseNoteId: Long,
    val fetchSize: Int,
    val guid: String,
    val authToken: String): NoteRequest.DataInterface<ArrayList<NoteBlog>> {
    override val params: List<Pair<String, Any>>? = null
    override val path: String = NoteRequest.Path.GetNotesByTags.value
    override val deserializer: ResponseDeserializable<ArrayList<NoteBlog>> = Deserializer()

    /**
     * The body is rebuilt on each read. mapOf keeps insertion order, so tags [3, 5], baseNoteId 0
     * and fetchSize 20 give {"TagIds":[3,5],"BaseNoteId":0,"FetchSize":20,...}, followed by Guid,
     * AuthToken and AppId.
     */
    override val body: String? get() {
        val bodyMap = mapOf(
            "TagIds" to tags,
            "BaseNoteId" to baseNoteId,
            "FetchSize" to fetchSize,
            "Guid" to guid,
            "AuthToken" to authToken,
            "AppId" to NoteRequest.appId
        )
        return Gson().toJson(bodyMap)
    }

    class Deserializer: IISResponseDeserializable<ArrayList<NoteBlog>> {
        override fun deserialize(content: String): ArrayList<NoteBlog> {
            val json = Gson().fromJson(content, JsonObject::class.java)
            // getAsJsonArray yields null when Notes is absent, which skips this block. The return
            // inside also leaves deserialize with the parsed list.
            json.getAsJsonArray("Notes")?.also {
                // The anonymous TypeToken subclass keeps the NoteBlog element type, so Gson builds
                // NoteBlog objects rather than generic maps.
                val objectType = object : TypeToken<ArrayList<NoteBlog>>() {}.type
                return Gson().fromJson(it, objectType)
            }
            // No "Notes" array in the response
            return arrayListOf()
        }
    }
}
