package com.privovio.backend2.customgroup.service.api.addcustomgroup

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

/**
 * The group the server made: its number and its name.
 */
data class NewCustomGroup(
    @SerializedName("DocNo")
    val docNo: Int?,
    @SerializedName("DocName")
    val docName: String?
) : CMoneyError()
