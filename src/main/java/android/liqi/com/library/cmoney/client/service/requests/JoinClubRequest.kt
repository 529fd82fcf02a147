/*
 * Sends a request to join a club channel, with an optional message, and reads back the member's
 * position in that club. The JSON body is serialized once at construction with the current Guid
 * and AuthToken. The reply's MemberPosition code is mapped through Gson onto the enum below, whose
 * declaration order drives the permission checks.
 */
package android.liqi.com.library.cmoney.client.service.requests

import android.liqi.com.library.cmoney.client.service.UserService
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

class JoinClubRequest(channelId: Long, message: String? = null) : OceanRequest.DataInterface<JoinClubRequest.MemberPosition> {
    override val params: List<Pair<String, Any>>? = null
    override val body: String = Gson().toJson(mapOf(
            "ChannelId" to channelId,
            "Message" to message,
            "AppId" to OceanRequest.appId,
            "Guid" to UserService.instance.guid,
            "AuthToken" to UserService.instance.authToken
    ))
    override val deserializer: ResponseDeserializable<MemberPosition> = Deserializer()
    override val path = OceanRequest.Path.JOIN_CLUB.value

    class Deserializer : ResponseDeserializable<MemberPosition> {
        override fun deserialize(content: String): MemberPosition? {
            // Gson yields null for a MemberPosition code not listed in the enum, so an unknown
            // code comes back as a null result rather than an error.
            return Gson().fromJson(content, Model::class.java).memberPosition
        }

        private data class Model(
                @SerializedName("MemberPosition")
                val memberPosition: MemberPosition?
        )
    }

    /**
     * Gson matches each JSON code against the SerializedName strings, so a numeric 32 maps to
     * NORMAL.
     */
    enum class MemberPosition {
        @SerializedName("0") NAVER_JOINED, // 從來沒加入過
        @SerializedName("1") IN_BLACK_LIST, // 黑名單會員
        @SerializedName("2") LEAVE, // 離開
        @SerializedName("4") REVIEWED, // 申請加入中
        @SerializedName("8") INVITED, // 邀請
        @SerializedName("24") OUTSIDER_CAN_BROWSE,  // 尚未加入，私群也可瀏覽
        @SerializedName("32") NORMAL, // 一般成員
        @SerializedName("512") MANAGER, // 管理者
        @SerializedName("2048") CREATOR; // 群組建立者

        val canBrowse: Boolean // 是否已加入(或具備權限)瀏覽該群組 (至少為 OutsiderCanBrowse)
            get() = ordinal >= OUTSIDER_CAN_BROWSE.ordinal

        fun isInClub(): Boolean { // 是否為會員 (至少為一般成員)
            // Also ordinal-based: only NORMAL, MANAGER and CREATOR qualify.
            return ordinal >= NORMAL.ordinal
        }
    }
}
