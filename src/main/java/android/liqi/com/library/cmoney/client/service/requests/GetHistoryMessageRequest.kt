/*
 * Requests older chat messages for one room, starting from a given first message id, and turns the
 * reply into a list sorted by message id. Parameters are fixed when the object is built; the
 * deserializer maps each ReadMessages entry through Gson with MessageInfo's own deserializer
 * registered.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.MessageInfo
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import kotlin.Pair

/**
 * 載入舊的訊息
 *
 * @param roomID live chat channel id
 * @param firstMessageID first message id
 * @param guid request deviceID
 */
class GetHistoryMessageRequest(roomID:Int, firstMessageID:Long, guid:String): CMTalkRequest.DataInterface<ArrayList<MessageInfo>>
{
    override val path: String = CMTalkRequest.Path.CHAT_ROOM.value

    override val body: String? = null

    /**
     * Built once at construction rather than in a getter, so it holds the constructor arguments as
     * they were passed.
     */
    override val params: List<Pair<String, Any?>> =
            listOf(
                    "Action" to CMTalkRequest.Action.GET_OLD_MESSAGE.value,
                    "RoomId" to roomID,
                    "FirstMessageId" to firstMessageID,
                    "Guid" to guid)

    override val deserializer: Deserializer = Deserializer()

    /**
     * IIS response deserializable
     *
     * @constructor Create empty Deserializer
     */
    class Deserializer: IISResponseDeserializable<ArrayList<MessageInfo>>
    {
        /**
         * Deserialize response to result data
         *
         * @param content response string
         * @return result data
         */
        override fun deserialize(content:String) : ArrayList<MessageInfo>
        {
            // If the content does not parse to an object, or has no ReadMessages key, control
            // falls through to the empty list at the end.
            JsonObjectDeserializer().deserialize(content)?.let{

                val gson = GsonBuilder()
                        .registerTypeAdapter(MessageInfo::class.java, MessageInfo.Deserializer())
                        .create()
                it.get("ReadMessages")?.let{
                    val array = ArrayList(it.asJsonArray.map<JsonElement, MessageInfo> {

                        gson.fromJson(it, MessageInfo::class.java)
                    })

                    if(array.count() > 1)
                    {

                        // Ascending by id; sortBy is stable, so entries with equal ids keep the
                        // reply's order.
                        array.sortBy({ it.id })
                    }
                    // Since let is inline, this returns from deserialize itself, not just from the
                    // lambda.
                    return array
                }
            }

            return ArrayList<MessageInfo>()
        }
    }
}
