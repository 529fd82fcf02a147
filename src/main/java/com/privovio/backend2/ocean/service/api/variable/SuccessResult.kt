/*
 * A yes-or-no server answer read by Gson; isSuccess is null when absent, and errors arrive through
 * CMoneyError.
 */
package com.privovio.backend2.ocean.service.api.variable

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class SuccessResult(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
