/*
 * Forgot-password reply with a nullable IsSuccess flag; call judges it only by the inherited
 * ResponseCode.
 */
package com.privovio.backend2.cellphone.service.api.forgotpassword

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneForgotPassword(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CellphoneResponse()
