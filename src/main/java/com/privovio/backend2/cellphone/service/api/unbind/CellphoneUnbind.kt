/*
 * Unbind reply; call judges it by ResponseCode and leaves IsSuccess for callers to read.
 */
package com.privovio.backend2.cellphone.service.api.unbind

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneUnbind(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CellphoneResponse()
