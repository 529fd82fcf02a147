/*
 * Reply to renaming a custom group: a nullable IsSuccess plus CMoneyError's error fields.
 */
package com.privovio.backend2.customgroup.service.api.updatecustomgroupname

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class UpdateCustomGroupNameComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
