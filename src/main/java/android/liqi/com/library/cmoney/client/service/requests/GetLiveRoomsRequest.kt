/*
 * Asks the media path for the live room list for one guid and returns only the rooms field of the
 * parsed Living object. The query carries the action, the guid and the app id, and there is no
 * body.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.Living

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetLiveRoomsRequest(val guid: String): CMTalkRequest.DataInterface<ArrayList<Living.Room>> {
    override val deserializer = Deserializer()

    /**
     * The keys are sent exactly as written, including their mixed casing.
     */
    override val params get() = listOf(
            "Action" to CMTalkRequest.Action.GET_LIVE_ROOM_LIST.value,
            "Guid" to guid,
            "appId" to CMTalkRequest.appId
    )

    override val body: String? get() = null

    override val path: String
        get() = CMTalkRequest.Path.MEDIA.value

    class Deserializer: IISResponseDeserializable<ArrayList<Living.Room>> {

        override fun deserialize(content: String): ArrayList<Living.Room>? = Gson().fromJson(content, Living::class.java).rooms
    }

}
