/*
 * Builds a chat-room request for a room's beginning messages and turns the JSON reply into a Room.
 * The request sends the action, room id and guid as query parameters and has no body. Its
 * Deserializer keeps the room id, parses the same content twice (once as a Room, once as a
 * RoomBeginningMessage), sorts that message lists by id, and moves them into the room.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.model.Room
import android.liqi.com.library.cmoney.client.model.RoomBeginningMessage
import com.google.gson.GsonBuilder
import com.google.gson.InstanceCreator

class GetRoomBeginningMessagesRequest (
        chatRoomID: Int,
        guid: String
): CMTalkRequest.DataInterface<Room> {
    override val path: String = CMTalkRequest.Path.CHAT_ROOM.value
    override val params: List<Pair<String, Any>> =
            listOf(
                    Pair("Action", CMTalkRequest.Action.GET_ROOM_BEGINNING_MESSAGES.value),
                    Pair("RoomId", chatRoomID),
                    Pair("guid", guid)
            )
    override val body: String? = null
    /**
     * The room id is passed on so the Deserializer can seed the Room it returns with the id that
     * was requested.
     */
    override val deserializer: Deserializer = Deserializer(chatRoomID)

    class Deserializer(private val roomID: Int): IISResponseDeserializable<Room> {
        override fun deserialize(content: String): Room {
            // Gson asks this creator for the Room instance instead of building one itself, so
            // parsing starts from Room(roomID) and the JSON fields are filled into it.
            val instanceCreator = InstanceCreator { type -> Room(roomID) }
            val gson = GsonBuilder().registerTypeAdapter(Room::class.java, instanceCreator).create()
            val room = gson.fromJson<Room>(content, Room::class.java)
            val serializer = MessageInfo.Deserializer()
            // MessageInfo.Deserializer is registered as the adapter for MessageInfo, so each
            // message in the lists is parsed through it.
            val gs = GsonBuilder().registerTypeAdapter(MessageInfo::class.java, serializer).create()

            val roomBeginningMessage = gs.fromJson<RoomBeginningMessage>(content, RoomBeginningMessage::class.java)

            // A null list is skipped and a one-item list is left alone; otherwise the list is
            // sorted in place by ascending id, e.g. ids 7, 3, 5 become 3, 5, 7.
            roomBeginningMessage.additionalMessages?.also { list ->
                if (list.size > 1) {
                    list.sortBy({it.id})
                }
            }
            roomBeginningMessage.lastMessages?.also { list ->
                if (list.size > 1) {
                    list.sortBy({it.id})
                }
            }

            // The additional messages replace the room's messages outright and may be null, while
            // the last messages are passed to addUnReadMessages.
            room.messages = roomBeginningMessage.additionalMessages
            room.addUnReadMessages(roomBeginningMessage.lastMessages)
            return room
        }
    }
}
