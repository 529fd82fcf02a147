/*
 * Reply body for a cellphone password update, adding a nullable IsSuccess flag to the
 * CellphoneResponse fields.
 */
package com.privovio.backend2.cellphone.service.api.updatepassword

import com.privovio.backend2.cellphone.service.api.CellphoneResponse
import com.google.gson.annotations.SerializedName

data class CellphoneUpdatePassword(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CellphoneResponse()
