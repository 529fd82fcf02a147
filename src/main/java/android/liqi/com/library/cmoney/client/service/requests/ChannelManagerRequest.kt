/*
 * Requests a channel's manager information from the Ocean service. The JSON body combines the
 * channel id, a NeedInfo bit mask from NeedInfoBuilder, the app id, and the current user's guid
 * and auth token. The reply becomes a ChannelManager only if it has a "Creator" field.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelManager
import android.liqi.com.library.cmoney.client.service.UserService
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class ChannelManagerRequest(channelId: Long, builder: NeedInfoBuilder): OceanRequest.DataInterface<ChannelManager> {
    class Deserializer: IISResponseDeserializable<ChannelManager> {
        /**
         * Returns null when the parsed object is null or lacks a "Creator" member; otherwise Gson
         * maps the whole content.
         */
        override fun deserialize(content: String): ChannelManager? {
            val json = JsonObjectDeserializer().deserialize(content)

            val creator = json?.get("Creator")

            if(creator == null) {
                return null
            }

            return Gson().fromJson(content, ChannelManager::class.java)
        }
    }

    /**
     * Sets bit 0 for description and bit 1 for image, so calling both builds 3, calling neither
     * builds 0, and repeated calls change nothing.
     */
    class NeedInfoBuilder {
        private var requiredInfo: Int = 0

        fun needDescription() {
            requiredInfo = requiredInfo or description
        }

        fun needImage() {
            requiredInfo = requiredInfo or image
        }

        fun build(): Int {
            return requiredInfo
        }

        companion object {
            private val description = 1 shl 0
            private val image = 1 shl 1
        }
    }

    override val params: List<Pair<String, Any>>?
        get() = null

    /**
     * Built lazily on first access, so the guid and token are those UserService holds at that
     * moment, and builder changes made afterwards are ignored.
     */
    override val body: String by lazy {
        Gson().toJson(mapOf(
                Pair("ChannelId", channelId),
                Pair("NeedInfo", builder.build()),
                Pair("AppId", OceanRequest.appId),
                Pair("Guid", UserService.instance.guid),
                Pair("AuthToken", UserService.instance.authToken)))
    }

    override val deserializer: ResponseDeserializable<ChannelManager> = Deserializer()

    override val path: String = OceanRequest.Path.CHANNEL_MANAGER.value
}
