/*
 * Login reply carrying the Guid and AuthToken that the member-keyed calls take, plus the trial
 * seconds left and a first-login flag.
 */
package com.privovio.backend2.cellphone.service.api.login

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneLogin(
    @SerializedName("Guid")
    val guid: String?,
    @SerializedName("MemberPk")
    val memberPk: Int?,
    @SerializedName("TrialRemainingSeconds")
    val trialRemainingSeconds: Int?,
    @SerializedName("AuthToken")
    val authToken: String?,
    @SerializedName("IsFirstLogin")
    val isFirstLogin: Boolean?
) : CellphoneResponse()
