/*
 * Joins a chat room through the CMTalk chat-room endpoint, sending the room id, a join flag and
 * the guid as query parameters. The reply is reduced to whether responseCode equals 1.
 */
package android.liqi.com.library.cmoney.client.service.requests

import com.google.gson.Gson
import com.google.gson.JsonObject

class JoinRoomRequest (roomID: Int, guid: String): CMTalkRequest.DataInterface<Boolean> {
    override val params = listOf<Pair<String, Comparable<*>?>>(
            "Action" to CMTalkRequest.Action.JOIN_ROOM.value,
            "RoomId" to roomID,
            "join" to true,
            "Guid" to guid
    )
    override val body: String? = null
    override val path = CMTalkRequest.Path.CHAT_ROOM.value
    override val deserializer = Deserializer()
    class Deserializer : IISResponseDeserializable<Boolean> {
        override fun deserialize(content: String): Boolean {
            try {
                val json = Gson().fromJson(content, JsonObject::class.java)
                // A missing responseCode or malformed JSON throws here and is caught below. Any
                // code other than 1 also gives false.
                return json.get("responseCode").asInt == 1
            } catch (e: Exception) {
                return false
            }
        }
    }
}
