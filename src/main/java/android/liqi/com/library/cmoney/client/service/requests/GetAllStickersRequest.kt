/*
 * Fetches every sticker from the chat-room path and deserializes the reply's Stickers array into a
 * list of Stickers models. The list is empty when the reply cannot be parsed or has no Stickers
 * field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Stickers
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class GetAllStickersRequest : CMTalkRequest.DataInterface<ArrayList<Stickers>> {

    override val params: List<Pair<String, Any>> = listOf(
        Pair("Action", CMTalkRequest.Action.GET_ALL_STICKERS.value),
        Pair("IconColorType", 2)
    )

    override val path = CMTalkRequest.Path.CHAT_ROOM.value

    override val body: String? = null

    override val deserializer: Deserializer = Deserializer()

    class Deserializer : IISResponseDeserializable<ArrayList<Stickers>> {
        override fun deserialize(content: String): ArrayList<Stickers> {

            val resultJson = JsonObjectDeserializer().deserialize(content)

            // A null parse result and a missing Stickers key both return an empty list, not null.
            val stickersJson = resultJson?.get("Stickers") ?: return arrayListOf()

            val type =
                object : TypeToken<ArrayList<Stickers>>() {}.type
            return Gson().fromJson(stickersJson, type)
        }
    }
}
