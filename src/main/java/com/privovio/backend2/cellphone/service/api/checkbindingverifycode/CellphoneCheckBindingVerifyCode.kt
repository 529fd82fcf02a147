/*
 * Reply to checking a binding code: an IsSuccess flag plus the shared ResponseCode and
 * ResponseMsg.
 */
package com.privovio.backend2.cellphone.service.api.checkbindingverifycode

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneCheckBindingVerifyCode(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CellphoneResponse()
