/*
 * Asks the login-check path for a member profile, sending the GETMEMBERPROFILE action, app id,
 * guid and auth token as parameters with no body. The JSON reply is mapped field by field into a
 * UserProfile.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.model.UserProfile
import android.liqi.com.library.cmoney.client.service.deserializers.JsonObjectDeserializer

internal class UserProfileRequest(guid: String, accessToken: String) : IISRequest.DataInterface<UserProfile> {
    override val path: String = IISRequest.Path.LOGINCHECK.value
    override val params: List<Pair<String, Any>> = listOf("Action" to IISRequest.Action.GETMEMBERPROFILE.value, "AppId" to IISRequest.Companion.appId, "Guid" to guid, "AuthToken" to accessToken)
    override val deserializer = Deserializer()

    override var body: String? = null
        private set

    /**
     * Only a null from JsonObjectDeserializer gives a null profile. Each field is read with
     * get(...).asX and no null check, so a missing field throws instead of producing a partial
     * profile.
     */
    class Deserializer : IISResponseDeserializable<UserProfile> {
        override fun deserialize(content: String): UserProfile? {
            return JsonObjectDeserializer().deserialize(content)?.run {
                UserProfile(
                    avatarPath = get("ImagePath").asString.replace("http://", "https://"),
                    nickname = get("NickName").asString,
                    email = get("Email").asString,
                    channelId = get("ChannelId").asInt,
                    channelImage = get("ChannelImage").asString,
                    fbImage = get("FBImage").asString,
                    hasBindedFb = get("HasBindedFb").asBoolean,
                    isUseFbImage = get("IsUseFbImage").asBoolean,
                    registerTime = get("RegisterTime").asLong
                )
            }
        }
    }
}
