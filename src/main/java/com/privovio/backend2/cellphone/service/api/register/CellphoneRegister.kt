/*
 * Register reply: a nullable IsSuccess beside the shared ResponseCode, which is what call actually
 * checks.
 */
package com.privovio.backend2.cellphone.service.api.register

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneRegister(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CellphoneResponse()
