/*
 * Holds one chat message decoded from JSON, with each property bound by SerializedName to its wire
 * key and the numeric message and speaker codes mapped onto the nested enums. The nested
 * Deserializer decodes the object and then rewrites the member image URL. The creation time is
 * kept as epoch seconds and exposed as a Date.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import java.util.Date

data class MessageInfo (
        @SerializedName("MessageId")
        val id: Long,
        @SerializedName("MessageType")
        val type: Type,
        @SerializedName("MemberPK")
        val memberPK: Int,
        @SerializedName("NickName")
        var nickname: String = "",
        @SerializedName("MemberImage")
        var memberImage: String,
        @SerializedName("SpeakerType")
        val speakerType: SpeakerType,
        @SerializedName("ImageName")
        val messageImageName: String = "",
        @SerializedName("Message")
        val message: String,
        @SerializedName("ThumbnialHeight")
        val thumbnailHeight: Int = 0,
        @SerializedName("ThumbnialName")
        val thumbnailName: String = "",
        @SerializedName("ThumbnialWidth")
        val thumbnailWidth: Int = 0,
        @SerializedName("ShareRoomId")
        val shareRoomID: Int = 0,
        @SerializedName("ShareRoomName")
        val shareRoomName: String = "",
        @SerializedName("TargetMemberPK")
        val targetMemberPK: Int = 0,
        @SerializedName("TargetNickName")
        val targetNickName: String = "",
        @SerializedName("IsPrivate")
        val isPrivate: Boolean,
        @SerializedName("LikeCount")
        var likeCount: Int = 0,
        @SerializedName("IsLiked")
        var isLiked: Boolean = false,
        @SerializedName("BrokerageId")
        val brokerageId: String = "",
        @SerializedName("CommKey")
        val commKey: String? = null,
        @SerializedName("Url")
        val newsUrl: String? = null,
        @SerializedName("CreateTime")
        private val createdTimeSeconds: Long
) {
    // Recomputed on every read by turning seconds into milliseconds; for example, a CreateTime of
    // 1500000000 becomes Date(1500000000000).
    val created: Date
        get() = Date(createdTimeSeconds * 1000)

    class Deserializer: JsonDeserializer<MessageInfo> {
        override fun deserialize(json: JsonElement?,
                                 typeOfT: java.lang.reflect.Type?,
                                 context: JsonDeserializationContext?): MessageInfo? {
            // A null element returns null instead of throwing, while an element that is not a JSON
            // object makes asJsonObject throw.
            val jsonObject = json?.asJsonObject ?: return null
            // Decodes with a fresh Gson rather than the context, so this deserializer is not
            // re-entered if it is registered for MessageInfo. Keys missing from the JSON may leave
            // fields at JVM defaults rather than the Kotlin defaults.
            val info = Gson().fromJson(jsonObject, MessageInfo::class.java)
            // Member images are always loaded over https
            info.memberImage = info.memberImage.replace("http://", "https://")
            return info
        }
    }

    // Gson matches each constant by its SerializedName string, so a MessageType of 2 or "2"
    // decodes to IMAGE, and a code with no matching constant decodes to null.
    enum class Type {
        @SerializedName("1")
        TEXT,
        @SerializedName("2")
        IMAGE,
        @SerializedName("3")
        INVITE,
        @SerializedName("4")
        STICKER,
        @SerializedName("5")
        BROKERAGE,
        @SerializedName("6")
        NEWS
    }

    enum class SpeakerType {
        @SerializedName("1")
        GENERAL,
        @SerializedName("2")
        MANAGER,
        @SerializedName("3")
        MINE
    }
}
