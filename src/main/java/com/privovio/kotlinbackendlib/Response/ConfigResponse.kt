package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * appStatus
 *  0: App VIP 功能 暫停
 *  1: App 可使用
 *  2: App 已停用
 */
class ConfigResponse {
    /**
     * 回應訊息代碼
     */
    @SerializedName("ResponseCode")
    var responseCode: Int = 0

    /**
     * Unlike BaseResponse, this class declares its own code and message fields.
     */
    @SerializedName("ResponseMsg")
    var responseMessage: String? = null

    /**
     * serverUrl
     */
    @SerializedName("ServerUrl")
    var serverUrl: String? = null

    /**
     * 目前App狀態
     */
    @SerializedName("AppStatus")
    var appStatus: Int = 0

    /**
     *  公告訊息
     */
    @SerializedName("StatusAnnouncement")
    var statusAnnouncement: String? = null

    /**
     *  審核中
     */
    @SerializedName("IsUnderReview")
    var IsUnderReview: Boolean = false

    /**
     * true: 不需更新App false: 需更新
     */
    var IsNotNeedUpgradeApp: Boolean = true
}
