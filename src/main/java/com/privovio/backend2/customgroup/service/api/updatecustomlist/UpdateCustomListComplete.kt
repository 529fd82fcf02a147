/*
 * Reply to replacing a group's stock list: a nullable IsSuccess plus CMoneyError's error fields.
 */
package com.privovio.backend2.customgroup.service.api.updatecustomlist

import com.privovio.backend2.base.model.response.error.CMoneyError
import com.google.gson.annotations.SerializedName

data class UpdateCustomListComplete(
    @SerializedName("IsSuccess")
    val isSuccess: Boolean?
) : CMoneyError()
