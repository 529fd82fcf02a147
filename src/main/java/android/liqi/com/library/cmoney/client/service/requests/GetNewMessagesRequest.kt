/*
 * Builds a polling request for new-message info in the given chat rooms and parses the reply with
 * Gson. Query params are fixed at construction, and the Deserializer sorts each room's unread
 * messages by id after parsing.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.RoomNewMessage

import com.google.gson.GsonBuilder

class GetNewMessagesRequest(chatRoomIDs: List<Int>, statusCodes: List<Int>, guid: String) : CMTalkRequest.DataInterface<RoomNewMessage> {
    override val body: String?
        get() = null

    override val path: String
        get() = CMTalkRequest.Path.POLLING.value

    /**
     * Built once in the constructor; ids are comma-joined, e.g. [3, 7] becomes "3,7" and an empty
     * list becomes an empty string.
     */
    override val params: List<Pair<String, Any>> = listOf(
            Pair("Action", CMTalkRequest.Action.GET_ROOM_NEW_MESSAGE_INFO.value),
            Pair("RoomIds", chatRoomIDs.joinToString(",") { "$it" }),
            Pair("StatusCodes", statusCodes.joinToString(",") { "$it" }),
            Pair("guid", guid))

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<RoomNewMessage> {
        override fun deserialize(content: String): RoomNewMessage {
            // A new Gson is built per call, using MessageInfo's own deserializer for that type.
            val gson = GsonBuilder()
                    .registerTypeAdapter(MessageInfo::class.java, MessageInfo.Deserializer())
                    .create()

            val message: RoomNewMessage = gson.fromJson(content, RoomNewMessage::class.java)
            // Sorted in place by ascending id, so callers get that order whatever the server
            // sends.
            message.rooms.forEach { room ->
                room.unreadMessages.sortBy { it.id }
            }
            return message
        }
    }
}
