/*
 * Gson model of a Facebook login reply, adding the remaining trial time, a first-login flag,
 * member identifiers and the auth token to the BaseResponse fields.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

/**
 * fb 登入回應物件
 */
class FbLoginResponse : BaseResponse() {

    /**
     * 試用剩餘時間
     */
    @SerializedName("TrialRemainingSeconds")
    var trialRemainingSeconds = 0
        /**
         * Only this class can assign it, but Gson still sets it from TrialRemainingSeconds.
         */
        private set

    /**
     * 是否為第一次登入
     */
    @SerializedName("IsFirstLogin")
    var isFirstLogin = false

    /**
     * 服務器guid
     */
    @SerializedName("Guid")
    var memberGuid = ""

    /**
     * 服務器給的authToken
     */
    @SerializedName("AuthToken")
    var authToken = ""

    /**
     * 會員流水號
     */
    @SerializedName("MemberPk")
    var memberPK = 0
}
