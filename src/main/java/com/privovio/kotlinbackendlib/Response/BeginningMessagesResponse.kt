package com.privovio.kotlinbackendlib.Response

import com.privovio.kotlinbackendlib.Variable.MessageInfo
import com.google.gson.annotations.SerializedName

/**
 * 取得聊天室歷史訊息回應
 */
class BeginningMessagesResponse : BaseResponse() {
    /**
     * 起始回應訊息
     */
    @SerializedName("AdditionalMessages")
    var additionalMessages : ArrayList<MessageInfo>? = null

    /**
     * 建立頻道者
     */
    @SerializedName("Creator")
    var creator : String? = null

    /**
     * 是否加入聊天室
     */
    @SerializedName("IsJoin")
    var IsJoined : Boolean = false

    /**
     * 是否需要驗證
     */
    @SerializedName("IsVerify")
    var IsVerify : Boolean = false

    /**
     * 最後訊息
     */
    @SerializedName("LastMessages")
    var lastMessages : ArrayList<MessageInfo>? = null

    /**
     * 直播網址
     */
    @SerializedName("LiveUrl")
    var liveUrl : String? = null

    /**
     * 會員數
     */
    @SerializedName("MemberCount")
    var memberCount : Int = 0

    /**
     * 比賽內容
     */
    @SerializedName("OfferDetail")
    var offerDetail : String? = null

    /**
     * 線上會員數
     */
    @SerializedName("OnlineMemberCount")
    var onlineMemberCount : Int = 0

    /**
     * 聊天室類別
     */
    @SerializedName("RoomType")
    var roomType : Int = 0

    /**
     * 自身位置
     */
    @SerializedName("Position")
    var selfPosition : Int = 0

    /**
     * 狀態
     */
    // 0 : 使用者未購買, 等候開始
    // 1 : 使用者未購買, 開始
    // 2 : 使用者已購買, 等候開始/開賽未發言
    // 3 : 使用者已購買, 開始
    // 4 : 比賽結束
    // 5 : 取消比賽
    @SerializedName("StatusCode")
    var statusCode : Int = 0

    /**
     * 還有幾秒
     */
    @SerializedName("TimeLeft")
    var timeLeft : Int = 0

    /**
     * 驗證status
     */
    @SerializedName("VerifyStatus")
    var verifyStatus : Int = 0
}
