package com.privovio.backend2.cellphone.service.api.getverifycode

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

/**
 * How long the sent code stays valid and how soon another may be asked for, in milliseconds.
 */
data class CellphoneGetVerifyCode(
    @SerializedName("VerifyCodeDuration")
    val verifyCodeDuration: Long?,
    @SerializedName("VerifyCodeResendInterval")
    val verifyCodeResendInterval: Long?
) : CellphoneResponse()
