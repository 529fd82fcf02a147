/*
 * Holds a login result: guid, auth token, remaining trial seconds, first-login flag, member key
 * and its own response code.
 */
package com.privovio.kotlinbackendlib.Response

import com.google.gson.annotations.SerializedName

class LoginResponse {

    @SerializedName("Guid")
    var guid: String = ""

    @SerializedName("AuthToken")
    var authToken: String = ""

    /**
     * Only this field has a private setter; callers can reassign the others after parsing.
     */
    @SerializedName("TrialRemainingSeconds")
    var trialRemainingSeconds: Int = 0
        private set

    @SerializedName("IsFirstLogin")
    var isFirstLogin: Boolean = false

    @SerializedName("MemberPk")
    var memberPk: Int = 0

    @SerializedName("ResponseCode")
    var responseCode: Int = 0
}
