/*
 * Reply to checking a verify code; IsSuccess may be null if the server omits it.
 */
package com.privovio.backend2.cellphone.service.api.checkverifycode

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneCheckVerifyCode(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CellphoneResponse()
