/*
 * Holds a login result that Gson can parse from JSON, accepting several spellings of the member
 * key; every field is nullable with a default, and CellphoneLoginService also builds it directly.
 */
package com.privovio.loginlibrary.module.response

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("Guid")
    val guid: String? = "",
    @SerializedName(value = "MemberPK", alternate = ["MemberPk","memberPk","memberPK","memberpk"])
    val memberPk: Int? = 0,
    @SerializedName("TrialRemainingSeconds")
    val trialRemainingSeconds: Int? = 0,
    @SerializedName("AuthToken")
    val authToken: String? = "",
    @SerializedName("IsFirstLogin")
    val isFirstLogin: Boolean? = false
) : BaseResponse()
