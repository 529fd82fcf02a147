/*
 * Models a chat room read from JSON by Gson, whose enum fields are matched from the string codes
 * "1" to "4" through SerializedName. Besides the serialized fields, the body holds client-side
 * state: the loaded messages list and flags for status-code changes and stopped polling. These are
 * declared in the body rather than the constructor, so the data class's equals, hashCode, copy and
 * toString ignore them.
 */
package android.liqi.com.library.cmoney.client.model

import com.google.gson.annotations.SerializedName

data class Room(
    @SerializedName("RoomId")
    val roomID: Int,

    @SerializedName("Description")
    var description: String = "",

    @SerializedName("LiveUrl")
    val liveUrl: String? = null,

    @SerializedName("RoomType")
    val roomType: Type = Type.OFFICIAL,

    @SerializedName("IsJoin")
    var isJoin: Boolean = false,

    @SerializedName("IsVerify")
    var isVerify: Boolean = false,

    @SerializedName("VerifyStatus")
    var verifyStatus: VerifyStatus? = VerifyStatus.FAILED,

    @SerializedName("MemberCount")
    var memberCount: Int = 0,

    @SerializedName("OnlineMemberCount")
    var onlineMemberCount: Int = 0,

    @SerializedName("Creator")
    val creator: String = "",

    @SerializedName("Position")
    val myPosition: UserPosition = UserPosition.NORMAL,

    @SerializedName("StatusCode")
    var statusCode: Int = 0,

    @SerializedName("OfferDetail")
    val offerDetail: String? = null,

    @SerializedName("TimeLeft")
    var timeLeft: String? = null

) {

    enum class Type {
        @SerializedName(value = "1")
        OFFICIAL,

        @SerializedName(value = "2")
        VIP,

        @SerializedName(value = "3")
        PERSONAL,

        @SerializedName(value = "4")
        LIVE_VIDEO
    }

    /**
     * The room's verifyStatus property is nullable and defaults to FAILED.
     */
    enum class VerifyStatus {
        @SerializedName(value = "1")
        ONGOING,

        @SerializedName(value = "2")
        PASSED, // 加入，可看可發

        @SerializedName(value = "3")
        FAILED // 可加入，可看，但不能發
    }

    /**
     * Appends at the end, so newer unread messages follow the ones already loaded.
     */
    fun addUnReadMessages(unreadMessages: List<MessageInfo>) {
        messages.addAll(unreadMessages)
    }

    /**
     * Inserts at index 0 and keeps the batch's order: with messages [c, d] and history [a, b], the
     * list becomes [a, b, c, d].
     */
    fun addHistoryMessages(historyMessages: List<MessageInfo>) {
        messages.addAll(0, historyMessages)
    }

    enum class UserPosition { //會員等級
        @SerializedName(value = "1")
        NORMAL,

        @SerializedName(value = "2")
        MANAGER,

        @SerializedName(value = "3")
        CREATOR,

        @SerializedName(value = "4")
        LEAVE
    }

    // for save status code change
    var isStatusCodeChanged: Boolean = false

    // messages loaded for this room; unread ones are appended, history ones prepended
    var messages: ArrayList<MessageInfo> = ArrayList()

    // whether message polling is stopped
    var isStopPolling: Boolean = false
}
