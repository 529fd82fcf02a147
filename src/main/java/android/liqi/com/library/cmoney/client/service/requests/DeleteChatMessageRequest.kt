/*
 * Builds a chat-room request that deletes the given messages from one room and maps the JSON reply
 * to ResponseCodeData. The message ids travel comma-joined as a query parameter with the current
 * user's guid, and the reply is accepted only if it carries "ResponseCode".
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ResponseCodeData
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class DeleteChatMessageRequest(roomId: Int, messageIds: List<Long>) :
    CMTalkRequest.DataInterface<ResponseCodeData> {
    /**
     * Ids are joined without spaces, so [5, 9] is sent as "5,9", and an empty list sends an empty
     * string; the guid is read once, when the request is built.
     */
    override val params: List<Pair<String, Any?>> = listOf(
        "Action" to CMTalkRequest.Action.DELETE_MESSAGE.value,
        "MessageIds" to messageIds.joinToString(","),
        "RoomId" to roomId,
        "Guid" to UserService.instance.guid
    )
    override val body: String? = null
    override val path = CMTalkRequest.Path.CHAT_ROOM.value
    override val deserializer: ResponseDeserializable<ResponseCodeData> = Deserializer()

    class Deserializer : IISResponseDeserializable<ResponseCodeData> {
        // A response without "ResponseCode" is reported as an error carrying the raw content
        override fun deserialize(content: String): ResponseCodeData =
            JsonObjectDeserializer().deserialize(content)?.get("ResponseCode")
                ?.let {
                    // Once the key check passes, the raw content is parsed a second time into the
                    // typed model.
                    Gson().fromJson(content, ResponseCodeData::class.java)
                } ?: throw Exception(content)
    }
}
