package com.privovio.backend2.common.service.api.invocationserial

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Reply to redeeming a serial number for the member.
 */
data class InvocationSerialComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
