/*
 * Requests one channel's info from the Ocean service, sending all arguments as a JSON body and
 * reusing GetChannelInfoRequest's deserializer for the reply.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.ChannelInfo
import android.liqi.com.library.cmoney.client.service.UserService

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

class GetOceanChannelInfoRequest(
        private val channelId: Long,
        private val builder: GetChannelInfoRequest.NeedInfoBuilder
) : OceanRequest.DataInterface<ChannelInfo> {
    override val path: String
        get() = OceanRequest.Path.CHANNEL_INFO.value
    override val params: List<Pair<String, Any>>?
        get() {
            // all request data is sent in the JSON body instead
            return null
        }

    override val deserializer: ResponseDeserializable<ChannelInfo> = GetChannelInfoRequest.Deserializer()

    /**
     * Lazy, so builder.build(), guid and authToken are read on first access, not at construction,
     * and that string is reused; a later token change is not picked up by this request.
     */
    override val body: String by lazy {
        Gson().toJson(mapOf(
                "ChannelId" to channelId,
                "NeedInfo" to builder.build(),
                "AppId" to OceanRequest.appId,
                "Guid" to UserService.instance.guid,
                "AuthToken" to UserService.instance.authToken
        ))
    }

}
