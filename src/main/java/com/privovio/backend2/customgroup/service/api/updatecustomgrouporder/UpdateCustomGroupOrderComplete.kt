/*
 * Reply to reordering the custom groups: a nullable IsSuccess plus CMoneyError's error fields.
 */
package com.privovio.backend2.customgroup.service.api.updatecustomgrouporder

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class UpdateCustomGroupOrderComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
