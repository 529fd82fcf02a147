package com.privovio.backend2.billing.service.common

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * Reply to verifying or recovering receipts; a refused receipt comes back as an error detail.
 */
data class ReceiptComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
