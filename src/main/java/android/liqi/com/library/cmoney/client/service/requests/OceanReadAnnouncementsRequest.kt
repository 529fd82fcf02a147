/*
 * Reads the announcements of one channel: channelId is formatted into the path, and the app id,
 * guid and token are sent in a JSON body. The Deserializer handles both the raw Response and plain
 * text; the Response form decodes the bytes as UTF-8 and hands them to the text form. The text
 * form turns the "Announcements" array into ClubAnnouncements objects and lifts each
 * announcement's article author details onto that article.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * 讀取官方公告
 */
class OceanReadAnnouncementsRequest(
    private val guid: String,
    private val authToken: String,
    private val channelId: Long) : OceanRequest.DataInterface<ArrayList<ClubAnnouncements>> {

    override val params: List<Pair<String, Any>>? = null

    override val deserializer: ResponseDeserializable<ArrayList<ClubAnnouncements>> =
        Deserializer()

    override val path: String =
        String.format(OceanRequest.Path.ReadAnnouncements.value, channelId)

    override val body: String = getJsonBody()

    private fun getJsonBody(): String {
        val map = mapOf(
            "AppId" to OceanRequest.appId,
            "Guid" to guid,
            "AuthToken" to authToken)
        return Gson().toJson(map)
    }

    class Deserializer : IISResponseDeserializable<ArrayList<ClubAnnouncements>> {

        // Reads the whole body as UTF-8 text and always closes the response stream afterwards
        override fun deserialize(response: Response): ArrayList<ClubAnnouncements> {
            try {
                return deserialize(String(response.data, Charsets.UTF_8))
            } finally {
                response.body().toStream().close()
            }
        }

        override fun deserialize(content: String): ArrayList<ClubAnnouncements> {
            val json = Gson().fromJson(content, JsonObject::class.java)
            // A reply without an "Announcements" member skips this block and yields an empty list.
            json.getAsJsonArray("Announcements")?.let {
                val typeToken = object : TypeToken<ArrayList<ClubAnnouncements>>() {}.type
                val announcements: ArrayList<ClubAnnouncements> = Gson().fromJson(it, typeToken)
                // For each announcement whose article carries authorInfo, the author's channel
                // name, id, type, image, level info and diamond info are copied onto the article's
                // top-level fields; others keep their parsed values.
                announcements.forEach { item ->
                    item.article.authorInfo?.let { authorInfo ->
                        item.article.authorName = authorInfo.channelName
                        item.article.authorChannelId = authorInfo.channelId
                        item.article.authorChannelType = authorInfo.channelType
                        item.article.authorImage = authorInfo.image
                        item.article.levelInfo = authorInfo.levelInfo
                        item.article.diamondInfo = authorInfo.diamondInfo
                    }
                }
                return announcements
            }
            return arrayListOf()
        }
    }
}
